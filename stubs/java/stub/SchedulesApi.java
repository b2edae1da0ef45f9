// Stand-in for the app's REST server: the work schedules area.
package stub;

final class SchedulesApi {
    private SchedulesApi() {}

    static void register(StubServer s) {
    }
}
