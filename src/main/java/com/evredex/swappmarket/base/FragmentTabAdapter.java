/*
 * FragmentStatePagerAdapter that either builds page fragments on demand from one fragment class or
 * serves fragments supplied up front or added later, caching them in a SparseArray keyed by
 * position. The page count is the titles length when titles exist; otherwise it is fragmentCount,
 * which each cache operation resets to the cache size. Each new fragment gets its position under
 * BaseFragment.TYPE_KEY, so one class can render every tab differently.
 */
package com.evredex.swappmarket.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.evredex.swappmarket.ui.manager.FavouriteFragment;
import com.evredex.swappmarket.utils.Logger;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps position to fragment instance; getItem, addFragment and the cache constructor all fill
     * it.
     */
    protected SparseArray<Fragment> fragmentCache = new SparseArray<>();
    private Context context;
    private int fragmentCount;
    private Class fragmentClass;
    private String[] titles;
    private FragmentManager fragmentManager;

    /**
     * No fragment class is set here, so with this constructor fragments are expected to come
     * through addFragment.
     */
    public FragmentTabAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    public FragmentTabAdapter(FragmentManager fm, Context c, String[] titles, Class<? extends Fragment> fragmentClass) {
        super(fm);
        this.context = c;
        this.titles = titles;
        this.fragmentClass = fragmentClass;
    }

    public FragmentTabAdapter(FragmentManager fm, Context c, SparseArray<Fragment> fragmentCache) {
        // Delegates with a null class and the given cache's size as the count, then adopts the
        // caller's array itself, so the caller and the adapter share it.
        this(fm, c, null, fragmentCache.size());
        this.fragmentCache = fragmentCache;
    }

    public FragmentTabAdapter(FragmentManager fm, Context c, Class<? extends Fragment> fragmentClass, int count) {
        // Delegates with null titles, so getCount falls back to the count given here.
        this(fm, c, null, fragmentClass);
        this.fragmentCount = count;
    }

    public FragmentTabAdapter(FragmentManager fm, Context c, int titles, Class<? extends Fragment> fragmentClass) {
        // titles is a string-array resource id, resolved to the array here.
        this(fm, c, c.getResources().getStringArray(titles), fragmentClass);
    }

    @Override
    public Fragment getItem(int position) {
        // A cached instance is returned again, so the pager gets the same fragment back after it
        // destroys and recreates a page.
        Fragment fragment = fragmentCache.get(position);
        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt(BaseFragment.TYPE_KEY, position);
            try {
                // Class.newInstance needs an accessible no-argument constructor; on failure a
                // plain empty Fragment is returned without being cached, so the next call tries
                // again.
                fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(args);
                fragmentCache.put(position, fragment);
                // For example, after pages 0 and 1 are created the count becomes 2.
                fragmentCount = fragmentCache.size();
            } catch (InstantiationException e) {
                e.printStackTrace();
                fragment = new Fragment();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                fragment = new Fragment();
            }
        }
        return fragment;
    }

    public void addFragment(Fragment fragment) {
        // Stored under key fragmentCount: with keys 0..2 cached, the new fragment goes to key 3
        // and the count becomes 4; keys must run without gaps from 0 for this to land at the end.
        fragmentCache.put(fragmentCount, fragment);
        fragmentCount = fragmentCache.size();
        notifyDataSetChanged();
    }

    public Fragment getFragment(int position){
        return fragmentCache.get(position);
    }

    public void removeLastFragment() {
        // The pre-decrement removes the last key: with a count of 4 it removes key 3 and the count
        // becomes 3. No notifyDataSetChanged call follows, so the caller must refresh the pager.
        fragmentCache.remove(--fragmentCount);
        fragmentCount = fragmentCache.size();
    }

    public void clearFragments() {
        fragmentCache.clear();
        fragmentCount = fragmentCache.size();
    }

    @Override
    public int getCount() {
        // A non-null titles array takes precedence over fragmentCount.
        return titles == null ? fragmentCount : titles.length;
    }

    public void setFragmentCount(int count) {
        this.fragmentCount = count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles the page title is empty; with titles the modulo wraps larger positions,
        // so with 3 titles position 4 shows titles[1].
        return titles == null ? "" : titles[position % titles.length];
    }

    public void setTitles(String[] titles) {
        if (titles != null) {
            this.titles = titles;
            // Null is ignored; otherwise fragmentCount is reset to the new number of titles.
            this.fragmentCount = this.titles.length;
            notifyDataSetChanged();
        }
    }

    public SparseArray<Fragment> getFragmentCache() {
        return fragmentCache;
    }

    @Override
    public int getItemPosition(Object object) {
        // Only the fragment cached at key 3 is checked: if the pager asks about that object and it
        // is a FavouriteFragment, execute() runs each time the pager re-evaluates positions, for
        // example after notifyDataSetChanged. The superclass default is returned in every case.
        Fragment f = fragmentCache.get(3);
        if((Fragment)object == f && f instanceof FavouriteFragment){
            Logger.logError("----------------------(Fragment) object == mfragment : " + ((Fragment) object == f));
            FavouriteFragment fragment = (FavouriteFragment)f;
            fragment.execute();
        }
        return super.getItemPosition(object);
    }
}
