// Stand-in for cn.qqtheme.framework (AndroidPicker) AddressPicker: province, city and county
// wheels over the given provinces; submit passes the picked ones (null where a list is empty).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

public class AddressPicker extends WheelPicker {

    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final List<Province> provinces;
    private OnAddressPickListener onAddressPickListener;
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private int provinceIndex, cityIndex, countyIndex;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces == null ? new ArrayList<>() : provinces;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    private static <T> T at(List<T> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private List<City> cities() {
        Province p = at(provinces, provinceIndex);
        return p == null || p.getCities() == null ? Collections.emptyList() : p.getCities();
    }

    private List<County> counties() {
        City c = at(cities(), cityIndex);
        return c == null || c.getCounties() == null ? Collections.emptyList() : c.getCounties();
    }

    @Override
    protected void fillWheels(LinearLayout row) {
        provinceWheel = addWheel(row, null);
        cityWheel = addWheel(row, null);
        countyWheel = addWheel(row, null);
        String[] names = new String[provinces.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = provinces.get(i).getAreaName();
        }
        setWheel(provinceWheel, names, 0);
        showCities();
        provinceWheel.setOnValueChangedListener((picker, oldIndex, newIndex) -> {
            provinceIndex = newIndex;
            showCities();
        });
        cityWheel.setOnValueChangedListener((picker, oldIndex, newIndex) -> {
            cityIndex = newIndex;
            showCounties();
        });
        countyWheel.setOnValueChangedListener((picker, oldIndex, newIndex) -> countyIndex = newIndex);
    }

    private void showCities() {
        List<City> cities = cities();
        String[] names = new String[cities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = cities.get(i).getAreaName();
        }
        cityIndex = 0;
        setWheel(cityWheel, names, 0);
        showCounties();
    }

    private void showCounties() {
        List<County> counties = counties();
        String[] names = new String[counties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = counties.get(i).getAreaName();
        }
        countyIndex = 0;
        setWheel(countyWheel, names, 0);
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener != null) {
            onAddressPickListener.onAddressPicked(at(provinces, provinceIndex), at(cities(), cityIndex),
                    at(counties(), countyIndex));
        }
    }
}
