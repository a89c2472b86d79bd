// Stand-in for the obfuscated support library's Fragment (android.support.v4.app.f), which no
// registry serves. It is built on the platform's android.app.DialogFragment: a fragment added to a
// container acts as a plain fragment, one shown through e.a(k, String) as a dialog.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each platform callback calls its obfuscated hook, and the hook's default body makes the platform
 * super call, so subclasses may override either name.
 */
public class f extends android.app.DialogFragment {
    /** The host: b is the activity, c its context, e its fragment manager. */
    public FragmentHost C;
    /** The fragment manager this fragment lives in. */
    public k B;
    /** The arguments. */
    public Bundle q;
    /** Set while the fragment is added; C != null && u means isAdded(). */
    public boolean u;
    /** Retain-instance flag. */
    public boolean M;
    private boolean activityCreated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        C = activity instanceof g ? ((g) activity).b.a : new FragmentHost(activity);
        B = C.e;
        u = true;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        q = args;
    }

    public void e(Bundle args) {
        setArguments(args);
    }

    public Resources i() {
        return getResources();
    }

    public void j() {
        setHasOptionsMenu(true);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void b(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container);
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    /** A hook that returns without calling super (it finished the host) still completes the step. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        activityCreated = false;
        c(savedInstanceState);
        if (!activityCreated) {
            setShowsDialog(false);
            super.onActivityCreated(savedInstanceState);
        }
    }

    public void c(Bundle savedInstanceState) {
        activityCreated = true;
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        e();
    }

    public void e() {
        super.onStart();
    }

    @Override
    public void onResume() {
        l();
    }

    public void l() {
        super.onResume();
    }

    @Override
    public void onPause() {
        m();
    }

    public void m() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        d(outState);
    }

    public void d(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        g();
    }

    public void g() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        n();
    }

    public void n() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        c();
    }

    public void c() {
        super.onDetach();
        C = null;
        u = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        a(menu, inflater);
    }

    public void a(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return a(item);
    }

    public boolean a(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
