// Stand-in for the obfuscated support library's fragment transaction (k.a()): remove and commit.
package android.support.v4.app;

public final class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction a(f fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Commits; callers run it from onDestroyView, possibly after the state was saved. */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
