/*
 * Static lookup from a lowercase two-letter code to the drawable resource id of its coat of arms,
 * filled once when the class is first loaded.
 */
package ch.six.mobilecoupon.utils;

import ch.six.mobilecoupon.R;

import java.util.HashMap;
import java.util.Map;

public class RegionLogoMap {
	
	/**
	 * The map is public and mutable, so any code can add or replace entries. A code missing from
	 * the map makes get return null, which throws NullPointerException if it is unboxed to an int
	 * resource id.
	 */
	public static Map<String, Integer> map=new HashMap <String,Integer>();
	
	static{
		
		// Keys match case exactly, so "zh" finds coat_zh but "ZH" returns null.
		map.put("zh", R.drawable.coat_zh);
		map.put("zg", R.drawable.coat_zg);
		map.put("vs", R.drawable.coat_vs);
		map.put("vd", R.drawable.coat_vd);
		map.put("ur", R.drawable.coat_ur);
		map.put("ti", R.drawable.coat_ti);
		map.put("tg", R.drawable.coat_tg);
		map.put("sz", R.drawable.coat_sz);
		map.put("so", R.drawable.coat_so);
		map.put("sh", R.drawable.coat_sh);
		map.put("sg", R.drawable.coat_sg);
		map.put("ow", R.drawable.coat_ow);
		map.put("nw", R.drawable.coat_nw);
		map.put("ne", R.drawable.coat_ne);
		map.put("lu", R.drawable.coat_lu);
		map.put("ju", R.drawable.coat_ju);
		map.put("gr", R.drawable.coat_gr);
		map.put("gl", R.drawable.coat_gl);
		map.put("ge", R.drawable.coat_ge);
		map.put("fr", R.drawable.coat_fr);
		map.put("bs", R.drawable.coat_bs);
		map.put("bl", R.drawable.coat_bl);
		map.put("be", R.drawable.coat_be);
		map.put("ar", R.drawable.coat_ar);
		map.put("ai", R.drawable.coat_ai);
		map.put("ag", R.drawable.coat_ag);
		
	}
}
