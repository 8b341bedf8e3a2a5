// Stand-in for the old SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// a thin adapter handing on to the served client com.github.signalr4j:signalr4j (same API, other package).
package microsoft.aspnet.signalr.client;

/** The logger HubConnection.getLogger() gives; the transports take it as signalr4j's Logger. */
public interface Logger extends com.github.signalr4j.client.Logger {
}
