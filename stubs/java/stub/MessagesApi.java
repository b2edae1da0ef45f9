// Stand-in for the app's REST server: the messages area.
package stub;

final class MessagesApi {
    private MessagesApi() {}

    static void register(StubServer s) {
    }
}
