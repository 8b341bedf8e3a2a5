// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client.hubs;

import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {
    private final com.github.signalr4j.client.hubs.HubConnection connection;

    /** The url is the server's base; "signalr" is appended, as the old client did. */
    public HubConnection(String url) {
        connection = new com.github.signalr4j.client.hubs.HubConnection(url);
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(connection.createHubProxy(hubName));
    }

    public Logger getLogger() {
        com.github.signalr4j.client.Logger logger = connection.getLogger();
        return logger::log;
    }

    public SignalRFuture<Void> start(ClientTransport transport) {
        return new SignalRFuture<>(connection.start(transport));
    }

    public String getConnectionId() {
        return connection.getConnectionId();
    }

    public void received(MessageReceivedHandler handler) {
        connection.received(handler);
    }
}
