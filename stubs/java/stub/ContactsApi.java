// Stand-in for the app's REST server: the contacts area.
package stub;

final class ContactsApi {
    private ContactsApi() {}

    static void register(StubServer s) {
    }
}
