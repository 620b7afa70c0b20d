/*
 * Keeps one app-wide back stack of fragments shown in a single container and drives the
 * FragmentManager to add, show, hide or remove them. addToHistory shows the requested fragment,
 * hides the current one and pushes the new one. removeTop pops the top, shows the fragment beneath
 * it, and either hides or removes the popped one. The stack, the current fragment and the owning
 * activity are shared state guarded by this instance's lock. A call from a different activity
 * resets them first.
 */
package com.albeno.ar.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.mitazo.ar.R;
import com.albeno.ar.frag.BaseFragment;
import com.albeno.sdk.util.Logger;

import java.util.LinkedList;

public class HistoryController {
    private BaseFragment currentFragment; // 当前Fragment
	/**
	 * Not a set: apart from the AR and personal fragments, which addToHistory moves to the top,
	 * the same fragment can appear more than once.
	 */
	private SetList<BaseFragment> history = new SetList<BaseFragment>();
	/**
	 * The activity whose fragments the history holds; a newer one starts its own history.
	 */
	private Activity owner;
	private static HistoryController instance;
	/**
	 * 单例
	 */
	public static final HistoryController getInstance() {

		// Locks on the class, so concurrent first calls still create only one instance.
		synchronized (HistoryController.class) {
			if (instance == null) {
				instance = new HistoryController();
			}
		}
		return instance;
	}
    
	public synchronized  String addToHistory(Activity  activity,BaseFragment fragment) {
		Logger.LOGD("HistoryController FragmentManager =============== >>> addToHistory");
		
		// Fragments from another activity's FragmentManager cannot be shown here, so the whole
		// history is dropped and ownership moves to this activity.
		if (activity != owner) {
			onDestroy();
			owner = activity;
		}
		FragmentManager fm = activity.getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Re-requesting the fragment already on top just shows it again and returns its tag,
		// leaving the history unchanged.
		if (currentFragment != null
				&& fragment.getFragmentTagName().equals(
						currentFragment.getFragmentTagName())) {
			ft.show(currentFragment);
			ft.commitAllowingStateLoss();
			return currentFragment.getFragmentTagName();
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.fl_home_tip_page,fragment, fragment.getFragmentTagName());
		}
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		// On a finishing activity, the method returns an empty string without committing, so the
		// history and the current fragment stay as they were.
		if (activity==null||activity.isFinishing()) {
			return "";
		}
		ft.commitAllowingStateLoss();
		// Executes the commit immediately, so the fragment counts as added before a later call
		// checks isAdded.
		fm.executePendingTransactions();
		
		
		String curName=fragment.getFragmentTagName();
		// These two fragments move to the top instead of appearing twice. Any other fragment is
		// appended again, even if it is already present.
		if("tag_arfragment".equals(curName)&&history.contains(fragment)){
			history.remove(fragment);
		}
		if("tag_personalfragment".equals(curName)&&history.contains(fragment)){
			history.remove(fragment);
		}
		this.history.add(fragment);
		currentFragment = fragment;
		
		
		return currentFragment.getFragmentTagName();
	}
	public void removeTop(FragmentManager fragmentManager) {		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Logger.LOGD("HistoryController FragmentManager =============== >>> removeTop");
		synchronized (this) {
			if(history.size()>1){
				BaseFragment last = history.removeLast(); 
				currentFragment=history.getLast();
				
				String fragName=last.getFragmentTagName();
				// tip和ar界面只隐藏, 其余界面移除 (unless still lower in the history, then only hidden)
				if("tag_tipfragment".equals(fragName)||"tag_arfragment".equals(fragName)||history.contains(last))
				{
					ft.hide(last);
				}
				else{
					Logger.LOGD("HistoryController removeTop "+last.getFragmentTagName());
					ft.remove(last);
				}
				ft.show(currentFragment);
				ft.commitAllowingStateLoss();
			}
			else if(history.size()==1){
				
				// Popping the last entry hides it but does not remove it, and leaves no current
				// fragment.
				BaseFragment last = history.removeLast(); 
			
				ft.hide(last);
				ft.commitAllowingStateLoss();
				currentFragment = null;
				
			}
			else{
				currentFragment = null;
			}
     
			Logger.LOGI("HistoryController removeTop tag=" + (currentFragment==null?null:currentFragment.getFragmentTagName()));
		}
	}
	
	
	class SetList<T> extends LinkedList<T> {
		private static final long serialVersionUID = 1434324234L;

		/**
		 * Appends every element. When an equal element is already present, it only logs that
		 * element's tag before appending.
		 */
		public boolean add(T t) {
			boolean bo = false;

			int size = this.size();
			if (size == 0) {
			    bo = super.add(t);
				return bo;
			}

			T t_pre = null;
			for (java.util.Iterator<T> iterator = this.iterator(); iterator.hasNext();) {
				t_pre = iterator.next();
				if (t_pre.equals(t)) {
					Logger.LOGD("HistoryController add t is the same." + ((BaseFragment)t_pre).getFragmentTagName());
					break;
				}
			}
			bo = super.add(t);

			return bo;
		}
    }
	/**
	 * 销毁的时候使用
	 */
	public void onDestroy()
	{
		this.history.clear();
		// Replaces the list, and clearing owner means the next addToHistory from any activity
		// takes ownership.
		history = new SetList<BaseFragment>();
	    currentFragment=null;
	    owner = null;
	}

	/**
	 * Clears the history only when it belongs to the activity being destroyed.
	 */
	public void onDestroy(Activity activity) {
		// Prevents a previous activity's late destruction from wiping the history of the activity
		// that has since taken over.
		if (activity == owner) {
			onDestroy();
		}
	}
	
	/**
	 * 获取当前的界面的名称
	 */
	public String getCurFragmentTagName(){
		// With no current fragment, returns "TipFragment" rather than null.
		return currentFragment==null?"TipFragment":currentFragment.getFragmentTagName();
	}
	/**
	 * 获取界面的队列的数量
	 */
	public synchronized int getHistoryCount(){
		return history.size();
	}
}
