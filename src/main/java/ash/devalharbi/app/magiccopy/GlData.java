package ash.devalharbi.app.magiccopy;

public class GlData {

    /**
     * Static, so every GlData instance shares one flag; the instance getter and setter only wrap
     * it.
     */
    private static boolean servesRunning = false;
    public boolean isServesRunning() {
        return servesRunning;
    }
    public void setServesRunning(boolean servesRunning) {
        GlData.servesRunning = servesRunning;
    }

    private static GlData ourInstance = new GlData();
    public static GlData getInstance() {
        return ourInstance;
    }

    private GlData() {
    }

}
