package com.dw.edu.maths.baselibrary.config;

/**
 * Server hosts per environment (official, test, dev, pre-release). The real hosts are not part of
 * this source; the names below are placeholders of the reserved ".example" domain. A run is
 * pointed at a reachable server through LauncherSp.setCustomServer(host) (custom-host mode, PersistSp
 * type 4), where HOST_NAME becomes that host and ApiHostHelper sends every api there.
 *
 * Api groups (ApiHostHelper): UC = /user, /auth, /identification, /device; BABY = /baby,
 * /commons, /mall, /miniprogram, /feedback/add/with/image; AUC = /auc; FILE = /file; everything
 * else goes to HOST_NAME (the edu api). Names ending in 1 are the plain-http variants.
 */
public class HostConfig {

    public static final String HOST_NAME_OFFICIAL = "http://apiedu.host.example";
    public static final String HOST_NAME_TEST = "http://apiedutest.host.example";
    public static final String HOST_NAME_DEV = "http://apiedudev.host.example";
    public static final String HOST_NAME_PRE = "http://apieduprer.host.example";

    /** The edu api host in use; LauncherSp sets it from the stored environment. */
    public static String HOST_NAME = HOST_NAME_OFFICIAL;

    public static final String HOST_NAME_UC = "https://apiuc.host.example";
    public static final String HOST_NAME_UC1 = "http://apiuc.host.example";
    public static final String HOST_NAME_UC_TEST = "https://apitest.host.example";
    public static final String HOST_NAME_UC_TEST1 = "http://apitest.host.example";
    public static final String HOST_NAME_UC_DEV = "https://apidev.host.example";
    public static final String HOST_NAME_UC_DEV1 = "http://apidev.host.example";
    public static final String HOST_NAME_UC_PRER = "https://apiprer.host.example";
    public static final String HOST_NAME_UC_PRER1 = "http://apiprer.host.example";

    public static final String HOST_NAME_BABY = "https://api.host.example";
    public static final String HOST_NAME_BABY1 = "http://api.host.example";
    public static final String HOST_NAME_BABY_TEST = "https://apibabytest.host.example";
    public static final String HOST_NAME_BABY_TEST1 = "http://apibabytest.host.example";
    public static final String HOST_NAME_BABY_PRER = "https://apibabyprer.host.example";
    public static final String HOST_NAME_BABY_PRER1 = "http://apibabyprer.host.example";

    public static final String HOST_NAME_AUC = "https://auc.host.example";
    public static final String HOST_NAME_AUC_TEST = "http://auctest.host.example";
    public static final String HOST_NAME_AUC_DEV = "http://aucdev.host.example";
    public static final String HOST_NAME_AUC_PRER = "http://aucprer.host.example";

    /** File upload host; LauncherSp.getFileHttpsHost turns it into https. */
    public static final String FILE_HOST = "http://file.host.example";
    public static final String FILE_HOST_IM = "https://fileim.host.example";
    public static final String FILE_HOST_TEST_IM = "https://fileimtest.host.example";

    /** Front (block) upload hosts: http and https ("1") variants. */
    public static final String FILE_FRONT = "http://filefront.host.example";
    public static final String FILE_FRONT1 = "https://filefront.host.example";
    public static final String FILE_FRONT_TEST = "http://filefronttest.host.example";
    public static final String FILE_FRONT_TEST1 = "https://filefronttest.host.example";
    public static final String FILE_FRONT_PRER = "http://filefrontprer.host.example";
    public static final String FILE_FRONT_PRER1 = "https://filefrontprer.host.example";
}
