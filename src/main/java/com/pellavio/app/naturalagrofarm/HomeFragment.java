/*
 * Builds a row of date tabs for the home screen, one per day from eight days before today to eight
 * days after. DynamicFragmentAdapter supplies a ViewPager page for each tab. onCreateView inflates
 * the layout and hands off to initViews, which links the pager and the tabs both ways and then
 * fills them. The days list holds the yyyy-MM-dd strings shared by the tab labels, the adapter and
 * the search for today's position. The remaining public methods inflate tab layouts when asked.
 */
package com.pellavio.app.naturalagrofarm;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellavio.app.naturalagrofarm.dynamic.DynamicFragmentAdapter;
import com.pellavio.app.naturalagrofarm.utils.MasterFunction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {
    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private Context mContext;
    private MasterFunction masterFunction;
    /**
     * Each entry is a yyyy-MM-dd string. The adapter gets this same list, so its order matches the
     * tabs.
     */
    List<String> days = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_home_fragment,container,false);
        // getActivity supplies the context, read here while the fragment is attached.
        mContext = getActivity();
        masterFunction = new MasterFunction(mContext);

        viewPager = view.findViewById(R.id.viewpager);
        mTabLayout = view.findViewById(R.id.tabs);

        initViews();

        return view;
    }

    private void initViews() {

        // Keeps up to five pages on each side of the current one alive, so nearby day pages are
        // not rebuilt during swipes.
        viewPager.setOffscreenPageLimit(5);
        // This listener moves the tab highlight when pages are swiped, and the tab listener below
        // moves the pager when a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setDynamicFragmentToTabLayout();
    }

    private void setDynamicFragmentToTabLayout() {

        // Today and every generated day use this same pattern, so plain string equality in
        // getPosition can find today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date today = Calendar.getInstance().getTime();        
        String currentdate = dateFormat.format(today);
        
        List<Date> alldays = new ArrayList<Date>();
        Date startdate = new Date();
        // The range runs from today minus 8 days to today plus 8 days; getDaysBetweenDates decides
        // whether the end points are included.
        startdate = masterFunction.add_day(today, -8);
        Date endday = new Date();
        endday =masterFunction.add_day(today , 8);
        
        alldays = masterFunction.getDaysBetweenDates(startdate,endday);
        
        // The fragment may outlive its view; a new view starts the days afresh.
        days.clear();
        for (int i = 0; i < alldays.size(); i++) {
            Date day = alldays.get(i);
            days.add(dateFormat.format(day));
        }

        for (String day : days) {
            System.out.println(day);
            // The pattern E, a newline and dd asks todate for a weekday name above the day of the
            // month; for example, a Monday the 5th becomes Mon over 05.
            String dayout = masterFunction.todate(day, "yyyy-MM-dd", "E" + "\n" + "dd");
            mTabLayout.addTab(mTabLayout.newTab().setText(dayout));
        }

        // The tab count equals days.size, since one tab was added per entry; the pager then opens
        // on today's page.
        DynamicFragmentAdapter adapter = new DynamicFragmentAdapter(getChildFragmentManager(), mTabLayout.getTabCount(), days);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getPosition(days, currentdate));
    }


    public View getTabView(String dateStr, String dayStr) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_tab,null);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        tv1.setText(dateStr);
        tv2.setText(dayStr);
        return view;
    }

    public View getSelectedTabView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_selected_tab, null);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        return view;
    }

    public View getUnSelectedTabView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_custom_tab, null);
        TextView tv1 = view.findViewById(R.id.tv1);
        TextView tv2 = view.findViewById(R.id.tv2);
        return view;
    }

    /**
     * Scans the whole list and keeps the last index whose string equals current; if nothing
     * matches it returns 0, which opens the first page.
     */
    public int getPosition(List<String> daysname , String current)
    {
        int position = 0;

        for (int i = 0; i < daysname.size(); i++) {

            if(daysname.get(i).equals(current))
            {
                position = i;
            }

        }

        return position;
    }
}
