/*
 * Shows a single-choice list of groups, preceded by an "all" entry, and reports the tapped entry's
 * id and label to a registered listener before asking to go back. createInstance stores the groups
 * and the selected id in the arguments. onCreateView reads them once, fills parallel value and
 * label arrays and caches the inflated view. onItemClick reads those arrays by list position.
 */
package fr.obderia.eloshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.obderia.eloshop.api.data.Group;

public class GroupsFragment extends AbstractGeneralFragment implements AdapterView.OnItemClickListener {
    private GroupFragmentListener mGroupFragmentListener;
    private View mRootView;
    private ListView mListView;
    /**
     * mValues and mLabels are parallel arrays indexed by list position; position 0 holds an empty
     * id for the "all" entry.
     */
    private String[] mValues;
    private String[] mLabels;

    public static GroupsFragment createInstance(Group.Groups groups, String selectedGroup) {
        GroupsFragment rtn = new GroupsFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("groups", groups);
        arguments.putString("selectedGroup", selectedGroup);
        rtn.setArguments(arguments);
        return rtn;
    }

    public int getToolbarColor() {
        return getResources().getColor(R.color.toolbarColor);
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and reused; on later calls it is detached from its old
        // parent so it can be attached again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.groups, container, false);

            Group.Groups groups = (Group.Groups) getArguments().getSerializable("groups");
            String selectedGroup = getArguments().getString("selectedGroup");
            int selectedPosition = 0;

            // One extra slot keeps index 0 free for the "all" entry, so group n sits at position
            // n.
            mValues = new String[groups.size() + 1];
            mLabels = new String[groups.size() + 1];
            int i = 0;
            mValues[i] = "";
            mLabels[i] = getActivity().getString(R.string.all);
            for (Group group : groups) {
                mValues[++i] = "" + group.id_commerce;
                mLabels[i] = group.nom;
                // Only the first group whose id matches is checked; if none matches, or
                // selectedGroup is null, "all" stays checked. With ids 5 and 8 and selectedGroup
                // "8", position 2 is checked.
                if (selectedPosition == 0 && mValues[i].equals(selectedGroup))
                    selectedPosition = i;
            }

            mListView = (ListView) mRootView.findViewById(R.id.listView);
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            mListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, mLabels));

            mListView.setItemChecked(selectedPosition, true);

            mListView.setOnItemClickListener(this);
        } else
        if (mRootView.getParent() != null)
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);

        return mRootView;
    }

    public interface GroupFragmentListener {
        void onGroupFragmentSelectGroup(String groupId, String groupName);
    }

    public void setGroupFragmentListener(GroupFragmentListener groupFragmentListener) {
        mGroupFragmentListener = groupFragmentListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mGroupFragmentListener != null) {
            mGroupFragmentListener.onGroupFragmentSelectGroup(mValues[position], mLabels[position]);
        }
        // askBack(false) runs even when no listener is registered.
        askBack(false);
    }
}
