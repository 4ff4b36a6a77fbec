/*
 * Process-wide singleton whose static flag tells StartActivity whether the copying service runs.
 * The instance getter and setter both read and write that one static field.
 */
package ash.devalharbi.app.magiccopy;

public class GlData {

    private static boolean serviceRunning = false;
    public boolean isServiceRunning() {
        return serviceRunning;
    }
    public void setServiceRunning(boolean serviceRunning) {
        GlData.serviceRunning = serviceRunning;
    }

    private static GlData ourInstance = new GlData();
    public static GlData getInstance() {
        return ourInstance;
    }

    private GlData() {
    }

}
