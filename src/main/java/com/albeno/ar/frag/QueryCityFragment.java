/*
 * A city search screen that loads every city from the database once in onCreate and shows a grid
 * of hot city names that it gets from the hosting CityManagerActivity. It is also a TextWatcher.
 * Non-empty text hides the hot section, then letter-only input is matched against each city's
 * spell and any other input against its area name. Each search rebuilds the result list's adapter.
 * Clearing the text brings back the hot section. The grid and the list share one click listener,
 * which onCreateView reads, so setOnLvItemClickListener must be called before the view is created.
 */
package com.albeno.ar.frag;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import zallatia.yixun.weather.model.CityInfo;

import com.mitazo.ar.R;
import com.albeno.ar.activity.CityManagerActivity;
import zallatia.yixun.weather.db.DBManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class QueryCityFragment extends BaseFragment implements TextWatcher {

    private ListView queryList;
    private GridView hotGrid;
    private TextView hotTitle;
    private TextView emptyView;
    /**
     * One list, cleared and refilled on each search; every result adapter is built over this same
     * instance.
     */
    private List<String> matchedCities;
    /**
     * Filled once in onCreate; every search scans this in-memory list rather than querying again.
     */
    private List<CityInfo> cities;


    @Override
    public String getFragmentTagName() {
        return "QueryCityFragment";
    }

    /**
     * Built in onCreate, which the fragment lifecycle runs before onCreateView binds it to the
     * grid.
     */
    private ArrayAdapter<String> hotAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_city_query, container, false);
        hotTitle = (TextView) v.findViewById(R.id.tv_frag_hot_title);
        hotGrid = (GridView) v.findViewById(R.id.lv_frag_hot_content);
        hotGrid.setAdapter(hotAdapter);
        hotGrid.setOnItemClickListener(itemClickListener);

        queryList = (ListView) v.findViewById(R.id.lv_frag_query_content);
        queryList.setOnItemClickListener(itemClickListener);

        emptyView = (TextView) v.findViewById(R.id.tv_frag_query_empty);

        return v;
    }

    /**
     * Null until setOnLvItemClickListener is called; a value set after onCreateView is never
     * attached to the grid or list.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DBManager db = new DBManager(getActivity());
        cities = db.queryAllCities();
        matchedCities = new ArrayList<>();
        // The cast requires the host to be a CityManagerActivity; Arrays.asList wraps the returned
        // array as a fixed-size list.
        List<String> listCities = Arrays.asList(((CityManagerActivity)getActivity()).getWeatherManager().
                getHotCities());
        hotAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_weather_gridview_text,listCities);
    }

    public void setOnLvItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // TextUtils.isEmpty treats both null and zero-length text as empty.
        if (!TextUtils.isEmpty(s)) {
            hotTitle.setVisibility(View.GONE);
            hotGrid.setVisibility(View.GONE);
            queryList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            // Only input made entirely of ASCII letters takes the spell path, e.g. "bj"; input
            // such as "北京" or "b1" takes the area path.
            boolean flag = Pattern.compile("^[A-Za-z]+$").matcher(s).matches();
            if (flag) {
                filterBySpell(s.toString());
            } else {
                filterByArea(s.toString());
            }
        } else {
            // Dropping the adapter clears the old results, so they do not reappear when the next
            // query begins.
            queryList.setAdapter(null);
            hotTitle.setVisibility(View.VISIBLE);
            hotGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            queryList.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 根据城市的拼音匹配
     */
    private void filterBySpell(String s) {

        // With no cities loaded, only the empty view is shown, and the list keeps its previous
        // adapter.
        if (cities.size() != 0) {
            matchedCities.clear();
            StringBuilder sb = new StringBuilder();
            // Lowercasing lets upper-case typing match a lower-case spell value.
            s = s.toLowerCase(Locale.getDefault());
            // Builds a subsequence pattern, e.g. "bj" becomes "b.*?j.*?". With matches(), the
            // spell must start with the first letter and contain the rest in order, so "beijing"
            // matches. Letters need no regex escaping.
            for (int i = 0; i < s.length(); i++) {
                sb.append(s.charAt(i)).append(".*?");
            }
            Pattern p = Pattern.compile(sb.toString());
            for (int i = 0; i < cities.size(); i++) {
                CityInfo city = cities.get(i);
                String spell = city.spell;
                boolean flag = p.matcher(spell).matches();
                if (flag) {
                    // The area name is collected, not the spell, so the list shows names whichever
                    // path matched.
                    matchedCities.add(city.area);
                }
            }
            // A fresh adapter is created on every keystroke over the shared matchedCities list.
            queryList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_weather_query_text, matchedCities));
            if (matchedCities.size() == 0) {
                queryList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                queryList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            queryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据城市的名称匹配
     */
    private void filterByArea(String s) {
        if (cities.size() != 0) {
            matchedCities.clear();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Builds a pattern such as ".*?北.*?京.*?" for "北京", which matches any area name
                // that contains the typed characters in order, anywhere in the name.
                sb.append(".*?").append(s.charAt(i));
            }
            String str = sb.append(".*?").toString();
            Pattern p = null;
            try {
                p = Pattern.compile(str);
            } catch (Exception e) {
                queryList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            for (int i = 0; i < cities.size(); i++) {
                CityInfo city = cities.get(i);
                String area = city.area;
                boolean flag = p.matcher(area).matches();
                if (flag) {
                    matchedCities.add(city.area);
                }
            }
            queryList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_weather_query_text, matchedCities));
            if (matchedCities.size() == 0) {
                queryList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                queryList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            queryList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


}
