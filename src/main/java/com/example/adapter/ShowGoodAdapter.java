/*
 * Binds a list of Goods to list rows, each showing the item's name, unit price and an image
 * fetched by the shared ImageLoader, which MyApplication must have initialized first. Rows are
 * recycled through convertView, with a ViewHolder kept in the view's tag so a reused row gets its
 * holder back.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.Goods;
import com.example.zhongbaplatfrom.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShowGoodAdapter extends BaseAdapter{
	ArrayList<Goods> glist= new ArrayList<Goods>();
	Context context;
	
	public ShowGoodAdapter(Context context,ArrayList<Goods> glist){
       this.context=context;
	   this.glist=glist;	   
	}
	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView shows nothing instead of failing.
		return glist == null ? 0 : glist.size();
	}

	@Override
	public Object getItem(int position) {
		return glist.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The id is just the position, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		// A row is inflated only when no recycled view is offered; the holder is tagged onto it
		// for later reuse.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item, null);
			convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
		// For a null entry the row is returned untouched, so a recycled row keeps the previous
		// item's text and image.
		if(glist.get(position)!=null){
			  viewHolder.name=(TextView) convertView.findViewById(R.id.goosdname);
			  viewHolder.unitprice=(TextView) convertView.findViewById(R.id.goodunitprice);
			  viewHolder.img=(ImageView)convertView.findViewById(R.id.item_imge);
			  
			  // Size the image relative to the list's dimensions
			   ViewGroup.LayoutParams params = viewHolder.img.getLayoutParams();
				 // Integer division runs before the multiply: a parent 800 high and 503 wide gives
				 // height 400 and width 503/5*4 = 100*4 = 400.
				 params.height=parent.getHeight()/2;
				    params.width=parent.getWidth()/5*4;
				
				  viewHolder.name.setText(glist.get(position).getName());
				  viewHolder.unitprice.setText(glist.get(position).getUnitprice());
				  ImageLoader.getInstance().displayImage(glist.get(position).getImgurl(), viewHolder.img);
		}
		return convertView;
	}
	
	/**
	 * getView fills only name, unitprice and img.
	 */
	public class ViewHolder{
		TextView name;
		TextView unitprice;
		TextView id;
		TextView material;
		TextView type;
		ImageView img;
	}
	
	
	

}
