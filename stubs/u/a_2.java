// Stand-in for media3's AnalyticsListener.EventTime (library internal named by the kept fragments).
package u;

public class a_2 {
    public a_2() {
    }
}
