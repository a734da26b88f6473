/*
 * Shows a drop-down list of titles in a PopupWindow three-eighths of the screen wide and reports
 * taps to a caller-supplied listener. The constructor inflates the layout, wires a PopMenuAdapter
 * over the title and image-id lists, and makes itself the list's click handler. Callers then add
 * items, set a listener and call showAsDropDown. A tap forwards the row position and closes the
 * popup.
 */
package com.talterel.android.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixmerex.yijiashuo.R;
import com.ixmerex.yijiashuo.adapter.PopMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopMenuUtil implements AdapterView.OnItemClickListener{
	private Context mContext;
	private PopupWindow popupWindow;
	private ArrayList<String> itemList;  
    private ArrayList<Integer> idList;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    private View popMenuBackground;
    public PopMenuUtil(Context context) {  
        this.mContext = context;  
        itemList = new ArrayList<String>();  
        idList = new ArrayList<Integer>();
        inflater = LayoutInflater.from(mContext);  
        popMenuBackground = inflater.inflate(R.layout.yjs_popupmenu_background,null);  
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;  
        // Integer math rounds down: a 1080-pixel-wide screen gives 1080 * 3 / 8 = 405 pixels.
        int popWidth = screenWidth * 3 / 8;  
        popupWindow = new PopupWindow(popMenuBackground);  
        popupWindow.setWidth(popWidth);  
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        ListView listView = popMenuBackground.findViewById(R.id.listview);  
        // The adapter receives the lists held in the fields, as returned by the getters below.
        PopMenuAdapter adapter = new PopMenuAdapter(context, getItemlist(),
        		getItemImgIds());  
        listView.setAdapter(adapter);  
        listView.setOnItemClickListener(this);  
        // Colour 0 is fully transparent, so only the inflated layout's own background is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }
    
    public View getBackView(){
    	return popMenuBackground;
    }
    public void addItems(String[] items) {//增加标题
        for (String s : items)  
            itemList.add(s);  
    }  
    public void addItemsImgIds(Integer[] items) {//增加利用背景图片
        for (Integer s : items)  
            idList.add(s);  
    } 
    public void addItem(String item) {
        itemList.add(item);  
    }  
    public void addItem(Integer item) {
        idList.add(item);  
    }  
    public List<String> getItemlist() {  
        return itemList;  
    }  
	public List<Integer> getItemImgIds() {  
        return idList;  
    }  
    
    /**
     * Only titles are cleared; image ids added earlier stay in idList.
     */
    public void clear() {  
        itemList.clear();  
    }  
    /**
     * Throws IndexOutOfBoundsException when pos is negative or not below the number of titles.
     */
    public String getTitle(int pos) {  
        return itemList.get(pos);  
    }   
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) { 
        if (listener != null)
            listener.onItemClick(position);  
        // Runs even with no listener set, so any tap closes the menu.
        dismiss();  
    }  
  
    public interface OnItemClickListener {
        public void onItemClick(int pos);  
    }  
    public void setOnItemClickListener(OnItemClickListener listener) {  
        this.listener = listener;  
    }
    public void showAsDropDown(View parent,int xoff) {  
        // Zero specs mean MeasureSpec.UNSPECIFIED with size 0, letting the content measure at its
        // natural size.
        popupWindow.getContentView().measure(0, 0);
        popupWindow.getContentView().getMeasuredWidth();   
        popupWindow.showAsDropDown(parent, xoff, 0);
		// These flags are set after the window is shown, so update() below applies them to the
		// visible popup, after which a tap outside closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    } 
    
	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
