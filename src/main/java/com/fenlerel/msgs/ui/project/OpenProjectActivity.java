/*
 * Lists saved projects in an OpenProjectView and acts as that view's Listner. The user can filter
 * the list with a search query, select and delete several projects, or pick one, which returns its
 * absolute path as the "project" extra with RESULT_OK and finishes. The selection action mode is
 * kept in selectionActionMode: while it exists, the view is in selection mode and
 * onProjectsSelected shows the selected count as its title.
 */
package com.fenlerel.msgs.ui.project;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.fenlerel.msgs.R;

import java.io.File;

public class OpenProjectActivity extends SherlockActivity implements OpenProjectView.Listner
{
    private OpenProjectView openProjectView;

    private ActionMode selectionActionMode;

    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setTitle(getString(R.string.open_project_title));

        openProjectView = new OpenProjectView(this, this);
        setContentView(openProjectView);

        // Makes the home icon report android.R.id.home, which onOptionsItemSelected turns into
        // finish.
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext())
        {
            @Override
            public void onActionViewCollapsed() 
            {
                super.onActionViewCollapsed();
                // Collapsing the search action view clears the filter, so the full list returns.
                openProjectView.filter(null);
            }
        };
        searchView.setQueryHint(getString(R.string.open_project_filter));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            public boolean onQueryTextSubmit(String s)
            {
                // The filter is applied only on submit; onQueryTextChange returns false, so typing
                // alone leaves the list unchanged.
                openProjectView.filter(s);
                return true;
            }

            public boolean onQueryTextChange(String s)
            {
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            public boolean onClose()
            {
                // Returning true tells SearchView the close was handled here.
                openProjectView.filter(null);
                return true;
            }
        });

        // The collapse flag lets the search field fold back into its icon, which triggers
        // onActionViewCollapsed and clears the filter.
        menu.add(R.string.open_project_filter).setIcon(R.drawable.abs__ic_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        menu.add(getString(R.string.open_project_select)).setIcon(R.drawable.lch_on_focused).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            public boolean onMenuItemClick(MenuItem menuItem)
            {
                // The returned mode is kept so the delete item and onProjectsSelected can reach
                // it. If onPrepareActionMode runs inside startActionMode, the field is still null
                // there and its title update is skipped; the call after this assignment covers
                // that.
                selectionActionMode = startActionMode(new ActionMode.Callback()
                {
                    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) 
                    {
                        menu.add(getString(R.string.open_project_delete)).setIcon(R.drawable.ab_trash_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                        {
                            public boolean onMenuItemClick(MenuItem menuItem) 
                            {
                                openProjectView.deleteSelected();
                                // Finishing the mode runs onDestroyActionMode, which leaves
                                // selection mode.
                                selectionActionMode.finish();
                                return true;
                            }
                        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    }

                    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) 
                    {
                        openProjectView.setSelectionMode(true);
                        onProjectsSelected();
                        return true;
                    }

                    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
                    {
                        // Items carry their own click listeners, so nothing is handled here.
                        return false;
                    }

                    public void onDestroyActionMode(ActionMode actionMode)
                    {
                        // Cleared so onProjectsSelected stops retitling a finished mode.
                        selectionActionMode = null;
                        openProjectView.setSelectionMode(false);
                    }
                    
                });
                onProjectsSelected();
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean processed = false;

        if (item.getItemId() == android.R.id.home)
        {
            finish();
            processed = true;
        }
        else {
            processed = super.onOptionsItemSelected(item);
        }

        return processed;
    }

    public void onProject(File projectPath) 
    {
        Intent intent = new Intent();
        intent.putExtra("project", projectPath.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onProjectsSelected() 
    {
        // Titles only while selection mode is active; otherwise the call does nothing.
        if (selectionActionMode != null)
        {
            selectionActionMode.setTitle(String.format(getString(R.string.open_project_selections), openProjectView.getSelectedCount()));
        }
    }
}
