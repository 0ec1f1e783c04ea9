/*
 * Parses an XML province/city list into a map from each province to its cities, then looks up ids
 * by names or names by ids in that map. Both lookups call the parser on the stream they are given,
 * so each call reads and consumes the whole document, and a caller needs a fresh stream for every
 * lookup. Parse failures are caught inside the parser, so a lookup may work on a partial map, or
 * get null when parsing failed before the document start event.
 */
package com.dw.edu.maths.util.provinces;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvinceUtils {
    public static final String TAG = "ProvinceUtils";

    /**
     * 地区数据(地区Bean和城市列表的集合)
     *
     * @param assetsInputStream AssetManager mAssetManager = this.getAssets();
     *                          InputStream is = mAssetManager.open("area.xml");
     */
    public static HashMap<Province, ArrayList<City>> getProvinceByParseXML(InputStream assetsInputStream) {
        // Stays null until the START_DOCUMENT event, so a failure before that event makes both
        // returns give null.
        HashMap<Province, ArrayList<City>> provinceListByAll = null;
        try {
            //创建一个解析xml的工厂对象
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            String encoding = "utf-8";
            // The input is always decoded as UTF-8, whatever encoding the XML declares.
            parser.setInput(assetsInputStream, encoding);
            //第一次一般都是通过这个方法来获知当前事件的类型
            int type = parser.getEventType();

            Province province = null;
            ArrayList<City> list = null;

            while (type != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        // 如果是文档开始
                        provinceListByAll = new HashMap<>();
                        // A single working list is reused for every province. It is filled by city
                        // tags and emptied at each closing province tag.
                        list = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // 如果开始标签
                        if ("province".equals(name)) {
                            // 省份名称
                            province = new Province();
                            // A missing or non-numeric id attribute makes parseInt throw. The
                            // catch below then returns the provinces completed so far.
                            province.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                            province.setName(parser.getAttributeValue(null, "name"));
                        } else if ("city".equals(name)) {
                            // 城市
                            City city = new City();
                            city.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                            city.setName(parser.getAttributeValue(null, "name"));
                            // Cities are added whether or not a province tag is open, so any city
                            // found outside a province is added to the next province that closes.
                            if (list != null) {
                                list.add(city);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 如果是结束标签
                        if ("province".equals(name) && list != null) {
                            // The clone is a shallow copy, so clearing the working list next does
                            // not empty the list just stored for this province.
                            provinceListByAll.put(province, (ArrayList<City>) list.clone());
                            list.clear();
                            province = null;
                        }
                        break;
                    default:
                        break;
                }
                // 下一个
                type = parser.next();
            }
            return provinceListByAll;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and returns whatever was built before it.
        return provinceListByAll;
    }

    /**
     * 根据省份和城市名称得到省份和地区的Id
     */
    public static int[] getProvinceIdByString(InputStream assetsInputStream, String province, String city) {
        // Returns null only when both names are empty. One empty name still goes on to the lookup,
        // where it matches nothing.
        if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return null;
        }

        if (assetsInputStream == null) {
            return null;
        }

        HashMap<Province, ArrayList<City>> hashMap = ProvinceUtils.getProvinceByParseXML(assetsInputStream);
        int[] provinceId = null;
        if (hashMap != null) {
            // Defaults mean "not found". For example, a province that matches with no matching
            // city gives {provinceId, -1}, and an unknown province gives {-1, -1}.
            provinceId = new int[]{-1, -1};
            Iterator iterator = hashMap.entrySet().iterator();
            boolean flag = false;
            // HashMap order is not defined, so if two provinces share a name, which one wins is
            // not fixed.
            while (iterator.hasNext() && !flag) {
                @SuppressWarnings("unchecked")
                Map.Entry<Province, ArrayList<City>> entry = (Map.Entry<Province, ArrayList<City>>) iterator.next();
                Province key = entry.getKey();
                if (key != null && !TextUtils.isEmpty(key.getName())) {
                    String provinceName = key.getName();
                    if (provinceName.equals(province)) {
                        provinceId[0] = key.getId();
                        ArrayList<City> value = entry.getValue();
                        if (value != null) {
                            for (int i = 0; i < value.size(); i++) {
                                City cityBean = value.get(i);
                                if (cityBean != null && !TextUtils.isEmpty(cityBean.getName())) {
                                    String cityName = cityBean.getName();
                                    if (cityName.equals(city)) {
                                        provinceId[1] = cityBean.getId();
                                        break;
                                    }
                                }
                            }
                        }
                        // Set once the province matches, even if no city matched, which ends the
                        // search after the first province with that name.
                        flag = true;
                    }
                }
            }
        }
        return provinceId;
    }

    /**
     * 根据省份和地区Id得到省份和城市名称
     */
    public static String[] getProvinceStringById(InputStream assetsInputStream, int provinceId, int cityId) {
        // Returns null only when both ids are negative. One negative id simply finds no match.
        if (provinceId < 0 && cityId < 0) {
            return null;
        }
        if (assetsInputStream == null) {
            return null;
        }
        HashMap<Province, ArrayList<City>> hashMap = ProvinceUtils.getProvinceByParseXML(assetsInputStream);

        String[] provinceString = null;
        if (hashMap != null) {
            // Entries stay null when nothing matches, so {name, null} means the province was found
            // but the city was not.
            provinceString = new String[2];
            Iterator iterator = hashMap.entrySet().iterator();
            boolean flag = false;
            while (iterator.hasNext() && !flag) {
                @SuppressWarnings("unchecked")
                Map.Entry<Province, ArrayList<City>> entry = (Map.Entry<Province, ArrayList<City>>) iterator.next();
                Province key = entry.getKey();
                if (key != null) {
                    Integer proId = key.getId();
                    // The Integer is unboxed here, so the ids are compared by value and not by
                    // reference.
                    if (proId == provinceId) {
                        String provinceName = key.getName();
                        provinceString[0] = provinceName;
                        ArrayList<City> value = entry.getValue();
                        if (value != null) {
                            for (int i = 0; i < value.size(); i++) {
                                City cityBean = value.get(i);
                                if (cityBean != null) {
                                    Integer cId = cityBean.getId();
                                    if (cId == cityId) {
                                        String cityName = cityBean.getName();
                                        provinceString[1] = cityName;
                                        break;
                                    }
                                }
                            }
                        }
                        flag = true;
                    }
                }
            }
        }
        return provinceString;
    }
}
