package app.client;

import java.util.List;

/**
 * Settings for one native client, copied into the native environment by ProtoClient. The server
 * address is a setting: with port 0 the host carries it as "host:port".
 */
public final class ClientConfig {

    public final String host;
    public final int port;
    public final boolean secure;
    /**
     * LiveConnection passes the proto password here; the native side keeps it as the encryption
     * password of its session store.
     */
    public final String sessionPath;
    public final String deviceName;
    public final String systemVersion;
    public final String clientVersion;
    public final String languageCode;
    public final int apiId;
    /**
     * Folder where the native side keeps its files (the keychain path).
     */
    public final String databasePath;
    /**
     * Record type ids this client can decode.
     */
    public final List<Long> clientIds;

    public ClientConfig(String host, int port, boolean secure, String sessionPath, String clientVersion,
                        String languageCode, String deviceName, int apiId, String databasePath, List<Long> clientIds) {
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.sessionPath = sessionPath;
        this.clientVersion = clientVersion;
        this.languageCode = languageCode;
        this.deviceName = deviceName;
        this.apiId = apiId;
        this.databasePath = databasePath;
        this.clientIds = clientIds;
        this.systemVersion = "Android " + android.os.Build.VERSION.RELEASE;
    }
}
