package ellevex.android.utils;

public final class RemoteConfig {

    private static volatile RemoteConfig instance;

    private String slaveSessionId;
    private String mainSessionId;
    private String casinoUrl;
    private int googlePlayServicesVersion;

    private boolean redirectEnabled = false;
    private boolean nativeBrowserEnabled = false;
    private boolean maintenanceMode = false;
    private boolean sportsEnabled = false;
    private boolean pushTutorialEnabled = false;
    private boolean fingerprintEnabled = false;

    private String regexFilter = "";
    private String paymentUrl;
    private String passGenerationUrl;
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

    void setGooglePlayServicesVersion(int googlePlayServicesVersion) {
        this.googlePlayServicesVersion = googlePlayServicesVersion;
    }

    void setMainSessionId(String mainSessionId) {
        this.mainSessionId = mainSessionId;
    }

    public void setNativeBrowserEnabled(boolean nativeBrowserEnabled) {
        this.nativeBrowserEnabled = nativeBrowserEnabled;
    }

    public String getMainSessionId() {
        return mainSessionId;
    }

    void setSlaveSessionId(String slaveSessionId) {
        this.slaveSessionId = slaveSessionId;
    }

    public void setMaintenanceMode(boolean maintenanceMode) {
        this.maintenanceMode = maintenanceMode;
    }

    public String getSlaveSessionId() {
        return slaveSessionId;
    }

    public void setRegexFilter(String regexFilter) {
        this.regexFilter = regexFilter;
    }

    public void setRedirectEnabled(boolean redirectEnabled) {
        this.redirectEnabled = redirectEnabled;
    }

    int getGooglePlayServicesVersion() {
        return googlePlayServicesVersion;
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

    public void setPushTutorialEnabled(boolean pushTutorialEnabled) {
        this.pushTutorialEnabled = pushTutorialEnabled;
    }

    public boolean isPushTutorialEnabled() {
        return pushTutorialEnabled;
    }

    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public boolean isFingerprintEnabled() {
        return fingerprintEnabled;
    }

    public void setPassGenerationUrl(String passGenerationUrl) {
        this.passGenerationUrl = passGenerationUrl;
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

    public String getPassGenerationUrl() {
        return passGenerationUrl;
    }

}
