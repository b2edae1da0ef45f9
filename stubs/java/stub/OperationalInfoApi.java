// Stand-in for the app's REST server: the operational info area.
package stub;

final class OperationalInfoApi {
    private OperationalInfoApi() {}

    static void register(StubServer s) {
    }
}
