// Stand-in for the app's REST server: the documents area.
package stub;

final class DocumentsApi {
    private DocumentsApi() {}

    static void register(StubServer s) {
    }
}
