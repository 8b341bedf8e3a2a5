// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client.transport;

import com.github.signalr4j.client.Logger;

public class ServerSentEventsTransport extends com.github.signalr4j.client.transport.ServerSentEventsTransport
        implements ClientTransport {
    public ServerSentEventsTransport(Logger logger) {
        super(logger);
    }
}
