/*
 * Wraps another expandable list adapter and passes every data, id, view and observer call through
 * to it, while remembering for each group position whether that group was last seen expanded. The
 * record is written in three places: each getGroupView call stores the isExpanded flag the list
 * supplies, and onGroupExpanded and onGroupCollapsed store true or false before forwarding.
 * isGroupExpanded answers from that record alone.
 */
package com.bp.clean.junkclean;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import live.wallpaper.t910000536.R;

public class GroupStateAdapter extends BaseExpandableListAdapter {
   private final BaseExpandableListAdapter wrapped;
   /**
    * Keyed by group position rather than group id, so after groups are added or removed a stored
    * flag belongs to whatever group now sits at that position.
    */
   private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

   public GroupStateAdapter(BaseExpandableListAdapter wrapped) {
      this.wrapped = wrapped;
   }

   /**
    * Answers from the record, not from the wrapped adapter; a position never bound, expanded or
    * collapsed reads as false, the SparseBooleanArray default.
    */
   public boolean isGroupExpanded(int groupPosition) {
      return this.expandedGroups.get(groupPosition);
   }

   public boolean areAllItemsEnabled() {
      return this.wrapped.areAllItemsEnabled();
   }

   public Object getChild(int groupPosition, int childPosition) {
      return this.wrapped.getChild(groupPosition, childPosition);
   }

   public long getChildId(int groupPosition, int childPosition) {
      return this.wrapped.getChildId(groupPosition, childPosition);
   }

   public int getChildType(int groupPosition, int childPosition) {
      return this.wrapped.getChildType(groupPosition, childPosition);
   }

   public int getChildTypeCount() {
      return this.wrapped.getChildTypeCount();
   }

   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      return this.wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
   }

   public int getChildrenCount(int groupPosition) {
      return this.wrapped.getChildrenCount(groupPosition);
   }

   public long getCombinedChildId(long groupId, long childId) {
      return this.wrapped.getCombinedChildId(groupId, childId);
   }

   public long getCombinedGroupId(long groupId) {
      return this.wrapped.getCombinedGroupId(groupId);
   }

   public Object getGroup(int groupPosition) {
      return this.wrapped.getGroup(groupPosition);
   }

   public int getGroupCount() {
      return this.wrapped.getGroupCount();
   }

   public long getGroupId(int groupPosition) {
      return this.wrapped.getGroupId(groupPosition);
   }

   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      // A recycled header carrying Boolean true under the visibility tag is made visible again
      // before reuse; the tag is cleared afterwards whatever it held, so one mark causes one
      // restore.
      if (convertView != null) {
         Object tag = convertView.getTag(R.id.lwp_tag_changed_visibility);
         if (tag instanceof Boolean && (Boolean)tag) {
            convertView.setVisibility(View.VISIBLE);
         }

         convertView.setTag(R.id.lwp_tag_changed_visibility, null);
      }

      // Written on every bind, so groups drawn before any expand or collapse callback are still
      // recorded.
      this.expandedGroups.put(groupPosition, isExpanded);
      return this.wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
   }

   public boolean hasStableIds() {
      return this.wrapped.hasStableIds();
   }

   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return this.wrapped.isChildSelectable(groupPosition, childPosition);
   }

   public boolean isEmpty() {
      return this.wrapped.isEmpty();
   }

   public void onGroupCollapsed(int groupPosition) {
      // Recorded before the wrapped adapter is told, so the record is already updated when its
      // callback runs.
      this.expandedGroups.put(groupPosition, false);
      this.wrapped.onGroupCollapsed(groupPosition);
   }

   public void onGroupExpanded(int groupPosition) {
      this.expandedGroups.put(groupPosition, true);
      this.wrapped.onGroupExpanded(groupPosition);
   }

   public void registerDataSetObserver(DataSetObserver observer) {
      this.wrapped.registerDataSetObserver(observer);
   }

   public void unregisterDataSetObserver(DataSetObserver observer) {
      this.wrapped.unregisterDataSetObserver(observer);
   }
}
