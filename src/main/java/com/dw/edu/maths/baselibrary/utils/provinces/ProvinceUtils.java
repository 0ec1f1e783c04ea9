/*
 * Parses a province and city XML stream with a pull parser into a map from each province to a copy
 * of its city list. It also turns a province name and a city name into their numeric ids by
 * walking that map. getProvinceIdByString calls getProvinceByParseXML on every lookup, so each
 * call parses the whole stream again and reads it to the end. A single city list is filled between
 * a province's start and end tags, cloned into the map when the province closes, and then cleared
 * for the next province.
 */
package com.dw.edu.maths.baselibrary.utils.provinces;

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
     * 解析XML
     *
     * @param instream XML文件数据流
     * @return 省份与其城市列表的映射，解析失败时可能为null或不完整
     */
    public static HashMap<Province, ArrayList<City>> getProvinceByParseXML(InputStream instream) {
        // Stays null until the parser reports START_DOCUMENT, so a failure in setInput or before
        // the first event returns null. A failure later in the document returns only the provinces
        // already closed.
        HashMap<Province, ArrayList<City>> provinces = null; //HashMapKey为省份，Value为该省的city
        Province province = null;
        ArrayList<City> citys = null;
        XmlPullParser pullParser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            pullParser = factory.newPullParser();
            pullParser.setInput(instream, "utf-8");
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName = pullParser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        provinces = new HashMap<Province, ArrayList<City>>();
                        citys = new ArrayList<City>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("province".equals(nodeName)) {
                            province = new Province();
                            // Integer.parseInt throws on a missing or non-numeric id. The catch
                            // below then ends parsing, and provinces not yet closed are dropped.
                            province.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                            province.setName(pullParser.getAttributeValue(null, "name"));
                        } else if ("city".equals(nodeName)) {
                            City city = new City();
                            city.setId(Integer.parseInt(pullParser.getAttributeValue(null, "id")));
                            city.setName(pullParser.getAttributeValue(null, "name"));
                            // City tags that appear before any province still go into the shared
                            // list, so they end up under the next province that closes.
                            if (citys != null) {
                                citys.add(city);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("province".equals(nodeName)) {
                            if (citys != null) {
                                // The clone is needed because citys is cleared and reused right
                                // after. Storing the list itself would leave every province
                                // pointing at one list that ends up empty. A key equal to an
                                // earlier one replaces that entry.
                                provinces.put(province, (ArrayList<City>) citys.clone());
                                citys.clear();
                                province = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                event = pullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return provinces;
    }

    /**
     * 获取当前省与城市的ID，未找到都为-1
     *
     * @param instream     XML文件数据流
     * @param provinceName 省份名字
     * @param cityName     城市名字
     * @return 省份ID与城市ID，两者名字都为空或数据流为null时返回null
     */
    public static int[] getProvinceIdByString(InputStream instream, String provinceName,
                                              String cityName) {
        // Returns null only when both names are empty. An empty provinceName still runs the search
        // but can never match, because provinces with empty names are skipped, so the result is
        // {-1, -1}.
        if(TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName)){
            return null;
        }
        if(instream == null){
            return null;
        }
        int[] provinceNo = null;
        HashMap<Province, ArrayList<City>> provinces = getProvinceByParseXML(instream);
        if (provinces != null) {
            // Each -1 stays in place for whatever is not found. For example, a matched province
            // with an unknown city gives {provinceId, -1}. If parsing returned null, the whole
            // result is null instead.
            provinceNo = new int[]{-1, -1};
            Iterator<Map.Entry<Province, ArrayList<City>>> it = provinces.entrySet().iterator();
            boolean flagInterrupted = false;
            // HashMap iteration order is unspecified, so if two provinces share a name, which id
            // comes back is not fixed. flagInterrupted ends the search after the first province
            // whose name matches.
            while (it.hasNext() && !flagInterrupted) {
                Map.Entry<Province, ArrayList<City>> entry = it.next();
                Province province = entry.getKey();
                if (province != null && !TextUtils.isEmpty(province.getName())) {
                    if (province.getName().equals(provinceName)) {
                        provinceNo[0] = province.getId();//entry.getKey()为省份，转换成上面的id
                        ArrayList<City> citys = entry.getValue();//获取集合中的city
                        if (citys != null) {
                            // Cities are searched only within the matched province, and the first
                            // city with an equal name wins.
                            for (int i = 0; i < citys.size(); i++) {
                                City city = citys.get(i);
                                if (city != null && !TextUtils.isEmpty(city.getName())) {
                                    if (city.getName().equals(cityName)) {
                                        provinceNo[1] = city.getId();//city为城市
                                        break;
                                    }
                                }
                            }
                        }
                        flagInterrupted = true;
                    }
                }
            }
        }
        return provinceNo;
    }
}
