// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client.http.android;

import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.Platform;
import com.github.signalr4j.client.PlatformComponent;
import com.github.signalr4j.client.http.HttpConnection;

/** The Android platform: signalr4j's plain Java HTTP connection, no proxy. */
public class AndroidPlatformComponent implements PlatformComponent {
    @Override
    public HttpConnection createHttpConnection(Logger logger) {
        return Platform.createDefaultHttpConnection(logger);
    }

    @Override
    public String getOSName() {
        return "android";
    }

    @Override
    public boolean useProxy() {
        return false;
    }

    @Override
    public String getProxyHost() {
        return null;
    }

    @Override
    public int getProxyPort() {
        return 0;
    }
}
