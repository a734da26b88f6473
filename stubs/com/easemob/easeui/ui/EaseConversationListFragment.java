/* Stand-in for EaseUI's EaseConversationListFragment (chat UI, not served). */
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the in-memory chat service's conversations, newest first, as "user: last message (unread)", and reports
 * a tapped one to the item click listener.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {

        void onListItemClicked(EMConversation conversation);
    }

    private final List<EMConversation> mConversations = new ArrayList<>();
    private EaseConversationListItemClickListener mItemClickListener;
    private ArrayAdapter<String> mAdapter;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemClickListener != null) {
                    mItemClickListener.onListItemClicked(mConversations.get(position));
                }
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        mConversations.clear();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getLastMessage() != null) {
                mConversations.add(conversation);
            }
        }
        Collections.sort(mConversations, (a, b) -> Long.compare(b.getLastMessage().getMsgTime(), a.getLastMessage().getMsgTime()));
        mAdapter.clear();
        for (EMConversation conversation : mConversations) {
            EMMessage last = conversation.getLastMessage();
            int unread = conversation.getUnreadMsgCount();
            // Each row here is one plain text line, "user: last message (unread)", unlike EaseUI,
            // whose rows show an avatar, name, last message, time and an unread badge.
            mAdapter.add(conversation.getUserName() + ": " + last.getBody().getMessage() + (unread > 0 ? " (" + unread + ")" : ""));
        }
    }
}
