/*
 * Lets the user remove a group from the local store or add one by typing its code, using two
 * collapsible panels that the host opens through openEditGroup and openAddGroup. openEditGroup
 * remembers the chosen group in currGroupItem, and the delete button confirms with a MessageDialog
 * before deleting it through db. openAddGroup starts a one-time read of the remote "group_info"
 * list into groupItems, and checkGroupCode later matches the typed code against that list. The
 * host's listener is called only when a delete or an add has actually gone through, not when a
 * panel is simply dismissed.
 */
package io.lanrilix.video.browser.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanrilix.video.browser.R;
import io.lanrilix.video.browser.base.BaseDialogFragment;
import io.lanrilix.video.browser.base.BaseFragment;
import io.lanrilix.video.browser.base.ExpandLayout;
import io.lanrilix.video.browser.common.MessageDialog;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupEditFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_edit;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
    }


    /**
     * Controls of the edit panel: a dimmed backdrop that closes the panel on tap, the collapsible
     * body, the group title, and the cancel and delete buttons.
     */
    View groupEditCloseButton;
    ExpandLayout groupEditExpand;
    TextView titleGroupText;
    LinearLayout cancelButton;
    LinearLayout deleteButton;

    /**
     * Controls of the add panel: backdrop, collapsible body, the code input and the button that
     * runs checkGroupCode.
     */
    View groupAddCloseButton;
    ExpandLayout groupAddExpand;
    EditText addEdit;
    Button addButton;

    /**
     * Wires both panels and starts them collapsed with collapse(false), so neither shows until
     * openEditGroup or openAddGroup expands it.
     */
    private void initView() {
        groupEditExpand = fv(R.id.expand_group_edit);
        groupEditExpand.collapse(false);
        groupEditCloseButton = fv(R.id.button_dim_group_edit);
        groupEditCloseButton.setOnClickListener( (v) -> closeGroupEdit(false));
        titleGroupText = fv(R.id.text_group_title);
        cancelButton = fv(R.id.button_edit_cancel);
        cancelButton.setOnClickListener( (v) -> closeGroupEdit(false));
        deleteButton = fv(R.id.button_edit_delete);
        // The dialog is built only when fdf returns null for MessageDialog.TAG, so repeated taps
        // do not stack several confirmation dialogs.
        deleteButton.setOnClickListener( (v) -> {
            if( fdf(MessageDialog.TAG) == null ) {
                MessageDialog f = MessageDialog.newInstance(MessageDialog.TAG);
                f.setMessage(String.format(r.s(R.string.message_delete_group), currGroupItem.getName()) );
                f.setNegativeLabel(r.s(R.string.cancel));
                f.setPositiveLabel(r.s(R.string.delete));
                // On confirm, the group in currGroupItem is deleted and the panel closes with
                // true, so the listener is told that the data changed.
                f.setPositiveListener( (ff, text) -> {
                    db.deleteGroupItem(currGroupItem.getGroupId());
                    closeGroupEdit(true);
                    Util.showToast(getActivity(), String.format( r.s(R.string.message_delete_group_complete), currGroupItem.getName()), false);
                } );
                sdf(f);
            }
        });

        groupAddExpand = fv(R.id.expand_group_add);
        groupAddExpand.collapse(false);
        groupAddCloseButton = fv(R.id.button_dim_group_add);
        groupAddCloseButton.setOnClickListener( (v) -> closeGroupAdd(false));
        addEdit = fv(R.id.edit_group_add);
        addButton = fv(R.id.button_add_group);
        addButton.setOnClickListener( (v) -> checkGroupCode());
    }

    /**
     * Remote group list filled by getGroupItems; it stays null until the first successful read.
     */
    ArrayList<GroupItem> groupItems;
    /**
     * Reads the whole database root once, without keeping a live listener, and rebuilds groupItems
     * from the "group_info" child.
     */
    private void getGroupItems() {
        DatabaseReference mPostReference = FirebaseDatabase.getInstance("https://sample-db.example/").getReference();
        mPostReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node is read as a list of maps, one map per group, each passed whole
                // to GroupItem.
                List<HashMap<String, Object>> list = (List<HashMap<String, Object>>) dataSnapshot.child("group_info").getValue();
                // A missing node leaves groupItems as it was, so an earlier list, or null, is
                // kept.
                if( list != null ) {
                    groupItems = new ArrayList<>();
                    for( int i = 0; i < list.size(); i++ ) {
                        GroupItem item = new GroupItem(list.get(i) );
                        groupItems.add(item);
                    }
                }
            }

            // A failed read is ignored, so groupItems keeps its previous value.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Group matched by the last code check. It is reset to null at the start of each check, and
     * the add dialog's confirm button reads it when tapped.
     */
    GroupItem addGroupItem;
    /**
     * Looks up the typed code in groupItems and, when a match is found that is not yet stored
     * locally, asks for confirmation before saving it.
     */
    private void checkGroupCode() {
        String code = addEdit.getText().toString().trim();
        addGroupItem = null;
        // An empty or all-blank code shows a toast and gives the keyboard back to the input
        // instead of searching.
        if( TextUtils.isEmpty( code )) {
            Util.showToast(getActivity(), r.s(R.string.message_empty_group_code), false);
            Util.showKeyBoard(addEdit);
            return;
        }

        Util.hideKeyBoard(addEdit);

        // Nothing happens until the group list has been loaded from the server
        if( groupItems != null && groupItems.size() > 0 ) {
            for( GroupItem groupItem : groupItems ) {
                // Codes are compared without regard to case, and the first group whose key matches
                // wins; for example, "ab12" matches a key of "AB12".
                if( code.equalsIgnoreCase(groupItem.getKey())) {
                    addGroupItem = groupItem;
                    break;
                }
            }
            if( addGroupItem != null ) {
                // This local lookup shadows the currGroupItem field; a non-null result means the
                // group is already stored, so it is not added twice.
                GroupItem currGroupItem = db.getGroupItem(addGroupItem.getGroupId());
                if( currGroupItem != null ) {
                    Util.showToast(getActivity(), r.s(R.string.message_exist_group), false);
                    Util.showKeyBoard(addEdit);
                } else {
                    String message = String.format(r.s(R.string.message_add_group), addGroupItem.getName());
                    MessageDialog f = MessageDialog.newInstance(MessageDialog.TAG);
                    f.setMessage(message);
                    f.setNegativeLabel( r.s(R.string.cancel));
                    f.setPositiveLabel(r.s(R.string.add));
                    // Confirming stores the matched group and closes the panel with true, which
                    // notifies the listener.
                    f.setPositiveListener(new BaseDialogFragment.DialogPositiveListener() {
                        @Override
                        public void onDialogPositive(BaseDialogFragment ff, String text) {
                            db.insertOrUpdateGroupItem(addGroupItem);
                            closeGroupAdd(true);
                        }
                    });
                    sdf(f);
                }
            } else {
                // No key in the loaded list matched the code.
                Util.showToast(getActivity(), r.s(R.string.message_no_group), false);
                Util.showKeyBoard(addEdit);
            }
        }
    }

    GroupEditFragmentListener listener;

    /**
     * Callback the host implements; closeGroupEdit is called after a group has been deleted or
     * added.
     */
    public interface GroupEditFragmentListener {
        public void closeGroupEdit();
    }

    /**
     * Collapses the edit panel with animation and hides its backdrop; isAdded is true only on the
     * delete path, and only then is the listener called.
     */
    private void closeGroupEdit( boolean isAdded ) {
        groupEditExpand.collapse(true);
        groupEditCloseButton.setVisibility(View.GONE);
        if( listener != null && isAdded ) {
            listener.closeGroupEdit();
        }
    }

    GroupItem currGroupItem;
    /**
     * Expects initView to have run already, since it expands the panel and fills the title using
     * views that initView looks up.
     */
    public void openEditGroup(GroupItem groupItem) {
        groupEditExpand.expand(true);
        groupEditCloseButton.setVisibility(View.VISIBLE);
        currGroupItem = groupItem;
        titleGroupText.setText( groupItem.getName() );
    }

    /**
     * Also hides the keyboard, because openAddGroup and failed checks put focus on the code input.
     */
    private void closeGroupAdd( boolean isAdded ) {
        groupAddExpand.collapse(true);
        groupAddCloseButton.setVisibility(View.GONE);
        Util.hideKeyBoard(addEdit);
        if( listener != null && isAdded ) {
            listener.closeGroupEdit();
        }
    }

    /**
     * The remote list is requested each time the panel opens; because the read is asynchronous, a
     * code entered before it arrives finds no list and nothing happens.
     */
    public void openAddGroup() {
        groupAddExpand.expand(true);
        groupAddCloseButton.setVisibility(View.VISIBLE);
        getGroupItems();
        addEdit.setText("");
        Util.showKeyBoard(addEdit);
    }

    public void setListener(GroupEditFragmentListener listener) {
        this.listener = listener;
    }
}
