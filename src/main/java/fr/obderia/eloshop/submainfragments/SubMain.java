/*
 * Base fragment for the main screen's first-level pages. On attach it keeps the host activity as
 * its listener if the activity implements SubMainFragmentListener, and tells it of attach and
 * detach. Its open and drawer methods forward requests to that listener and do nothing when there
 * is none. Subclasses may override getMenuRessource to add an options menu and onFragmentResume to
 * refresh when they come back on screen.
 */
package fr.obderia.eloshop.submainfragments;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Fragment de Niveau 1 du main
 * 
 */
public class SubMain extends Fragment {

    private SubMainFragmentListener mSubMainFragmentListener;

    public SubMain() {
        // getMenuRessource runs here, during construction, before a subclass's own fields are set,
        // so an override must return a value that does not depend on them.
        setHasOptionsMenu(getMenuRessource()!=0);
    }

    /* ***********************************************
     * Interface
     * ***********************************************
     */
    public interface SubMainFragmentListener {
        public void onSubFragmentAttach(SubMain fragment);
        public void onSubFragmentDetach(SubMain fragment);

        public void onSubFragmentAskOpenFragment(Fragment newFragment);
        public void onSubFragmentAskOpenSubFragment(int position);

        public void onSubFragmentAskCloseDrawer();
        public void onSubFragmentAskOpenDrawer();
    }

    /**
     * Surcharge si besoin récupère les menu ressource
     * @return 0 si aucun menu
     */
    public int getMenuRessource() {
        return 0;
    }

    public void onFragmentResume() {
        // Interface pour permettre à la classe héritante de détecter
        // le retour d'un SubFragment
    }

    /* ******************************************************************************
     * Surcharge Fragment
     * ******************************************************************************
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // A value of 0 means no menu, so nothing is inflated.
        if (getMenuRessource() != 0) {
            inflater.inflate(getMenuRessource(), menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Permet d'ajouter un fragment au fragment parent
     * @param position
     */
    public void openSubFragment(int position) {
        // Without a listener the request is silently dropped.
        if (mSubMainFragmentListener != null) {
            mSubMainFragmentListener.onSubFragmentAskOpenSubFragment(position);
        }
    }

    /**
     * Permet d'ajouter un fragment qui se superpose aux fragments enfants
     * @param fragment
     */
    public void openFragment(Fragment fragment) {
        if (mSubMainFragmentListener != null) {
            mSubMainFragmentListener.onSubFragmentAskOpenFragment(fragment);
        }
    }

    public void onDrawerOpen() {
    }

    public void onDrawerClose() {
    }

    public void askOpenDrawer() {
        if (mSubMainFragmentListener != null) {
            mSubMainFragmentListener.onSubFragmentAskOpenDrawer();
        }
    }

    public void askCloseDrawer() {
        if (mSubMainFragmentListener != null) {
            mSubMainFragmentListener.onSubFragmentAskCloseDrawer();
        }
    }

    /* ***********************************************
     * Listener Attach
     * ***********************************************
     */

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement the interface leaves the listener null, so every
        // request from this page becomes a no-op.
        if (activity instanceof SubMainFragmentListener) {
            mSubMainFragmentListener = (SubMainFragmentListener)activity;
            mSubMainFragmentListener.onSubFragmentAttach(this);

        } else {
            mSubMainFragmentListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The host is told before the reference is cleared, so later requests after detach are
        // ignored.
        if (mSubMainFragmentListener != null) {
            mSubMainFragmentListener.onSubFragmentDetach(this);
            mSubMainFragmentListener = null;
        }
    }
}
