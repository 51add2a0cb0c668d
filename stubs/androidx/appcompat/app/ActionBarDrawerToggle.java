// Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (androidx.appcompat, not served by Maven
// Central): the app only declares a field of this type.
package androidx.appcompat.app;

public class ActionBarDrawerToggle {
}
