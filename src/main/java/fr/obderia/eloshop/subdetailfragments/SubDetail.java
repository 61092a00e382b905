/*
 * Base fragment for detail sub-screens: it hands navigation to the parent DetailFragment and turns
 * on the options menu when the menu resource is nonzero.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.support.v4.app.Fragment;

import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.R;

public class SubDetail extends Fragment
{
    private DetailFragment mParentFragment;

    public SubDetail() {
        this.setHasOptionsMenu(getMenuRessource() != 0);
    }

    public void setParentFragment(DetailFragment fragment) {
        mParentFragment = fragment;
    }

    /**
     * setParentFragment must be called before this method.
     */
    protected void openFragment(Fragment fragment) {
        mParentFragment.openFragment(fragment);
    }

    public int getMenuRessource() { return R.menu.menu_account; }
}
