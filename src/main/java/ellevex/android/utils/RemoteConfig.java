package ellevex.android.utils;

public final class RemoteConfig {

    private static volatile RemoteConfig instance;

    private String altUrl;
    private String baseUrl;
    private String casinoUrl;
    private int threshold;

    private boolean redirectEnabled = false;
    private boolean nativeBrowserEnabled = false;
    private boolean maintenanceMode = false;
    private boolean sportsEnabled = false;
    private boolean casinoEnabled = false;
    private boolean paymentEnabled = false;

    private String regexFilter = "";
    private String paymentUrl;
    private String loginUrl;
    private String placedBetCountOptions = "5,10,20";
    private String betAmountOptions = "5,10,20";
    private String launchCountOptions = "1,2,3,4,5,6,10,20";

    private RemoteConfig() {
    }

    public static RemoteConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    instance = new RemoteConfig();
                }
            }
        }
        return instance;
    }

    public String getCasinoUrl() {
        return casinoUrl;
    }

    void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setNativeBrowserEnabled(boolean nativeBrowserEnabled) {
        this.nativeBrowserEnabled = nativeBrowserEnabled;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    void setAltUrl(String altUrl) {
        this.altUrl = altUrl;
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public String getAltUrl() {
        return altUrl;
    }

    public void setRegexFilter(String regexFilter) {
        this.regexFilter = regexFilter;
    }

    public void setRedirectEnabled(boolean redirectEnabled) {
        this.redirectEnabled = redirectEnabled;
    }

    int getThreshold() {
        return threshold;
    }

    public void setLaunchCountOptions(String launchCountOptions) {
        this.launchCountOptions = launchCountOptions;
    }

    public void setSportsEnabled(boolean sportsEnabled) {
        this.sportsEnabled = sportsEnabled;
    }

    public void setCasinoUrl(String casinoUrl) {
        this.casinoUrl = casinoUrl;
    }

    public void setCasinoEnabled(boolean casinoEnabled) {
        this.casinoEnabled = casinoEnabled;
    }

    public boolean isCasinoEnabled() {
        return casinoEnabled;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setPaymentEnabled(boolean paymentEnabled) {
        this.paymentEnabled = paymentEnabled;
    }

    public boolean isPaymentEnabled() {
        return paymentEnabled;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public boolean isRedirectEnabled() {
        return redirectEnabled;
    }

    String getRegexFilter() {
        return regexFilter;
    }

    String getPlacedBetCountOptions() {
        return placedBetCountOptions;
    }

    public String getLaunchCountOptions() {
        return launchCountOptions;
    }

    public boolean isSportsEnabled() {
        return sportsEnabled;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

}
