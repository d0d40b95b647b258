/*
 * Holds one table from weather code strings to drawable resource ids and fills it with one of four
 * icon sets: large or small, day or night. Each load method puts the same 48 keys, so a later load
 * overwrites every entry of an earlier one and no clearing is needed between sets. Callers load a
 * set, test a code with containsIcon and only then read its id with getIconResId, because looking
 * up an absent code fails.
 */
package jp.symelix.android.weather;

import java.util.HashMap;

import jp.symelix.android.R;

/**
 * Starts empty: until a load method runs, containsIcon is false for every code and getIconResId
 * fails.
 */
public final class WeatherIconMap {
	/** 天気マップ */
	private HashMap icons = new HashMap();

	/**
	 * Codes are keyed as plain decimal strings, so an int code must be turned into text first,
	 * such as String.valueOf(113) giving "113"; a padded or spaced form would not match any key.
	 */
	public final int getIconResId(String key) {
		// get returns null for an absent key, and unboxing that null throws NullPointerException,
		// so containsIcon must be checked first, as WeatherViewActivity does.
		return ((Integer) icons.get(key)).intValue();
	}

	/**
	 * Large daytime set. 24 of the 48 codes take a drawable with a day suffix; the other 24 use a
	 * drawable shared with loadNightIcons, so those codes look the same at any hour.
	 */
	public final void loadDayIcons() {
		// 113 and 116 have day-only drawables; loadNightIcons puts night drawables under the same
		// keys.
		this.icons.put("113", new Integer(R.drawable.weather_113_day));
		this.icons.put("116", new Integer(R.drawable.weather_116_day));
		// 119 and 122 point at the same drawables in loadNightIcons.
		this.icons.put("119", new Integer(R.drawable.weather_119));
		this.icons.put("122", new Integer(R.drawable.weather_122));
		// 143, 176 and 179 switch between day and night drawables.
		this.icons.put("143", new Integer(R.drawable.weather_143_day));
		this.icons.put("176", new Integer(R.drawable.weather_176_day));
		this.icons.put("179", new Integer(R.drawable.weather_179_day));
		// 182 and 185 are shared with the night set.
		this.icons.put("182", new Integer(R.drawable.weather_182));
		this.icons.put("185", new Integer(R.drawable.weather_185));
		// 200 has a day variant.
		this.icons.put("200", new Integer(R.drawable.weather_200_day));
		// 227 and 230 are shared with the night set.
		this.icons.put("227", new Integer(R.drawable.weather_227));
		this.icons.put("230", new Integer(R.drawable.weather_230));
		// 248, 260 and 263 have day variants.
		this.icons.put("248", new Integer(R.drawable.weather_248_day));
		this.icons.put("260", new Integer(R.drawable.weather_260_day));
		this.icons.put("263", new Integer(R.drawable.weather_263_day));
		// Every code from 266 through 296 is shared with the night set.
		this.icons.put("266", new Integer(R.drawable.weather_266));
		this.icons.put("281", new Integer(R.drawable.weather_281));
		this.icons.put("284", new Integer(R.drawable.weather_284));
		this.icons.put("293", new Integer(R.drawable.weather_293));
		this.icons.put("296", new Integer(R.drawable.weather_296));
		// 299 is day-specific, 302 is shared, 305 is day-specific, and 308 through 320 are all
		// shared.
		this.icons.put("299", new Integer(R.drawable.weather_299_day));
		this.icons.put("302", new Integer(R.drawable.weather_302));
		this.icons.put("305", new Integer(R.drawable.weather_305_day));
		this.icons.put("308", new Integer(R.drawable.weather_308));
		this.icons.put("311", new Integer(R.drawable.weather_311));
		this.icons.put("314", new Integer(R.drawable.weather_314));
		this.icons.put("317", new Integer(R.drawable.weather_317));
		this.icons.put("320", new Integer(R.drawable.weather_320));
		// 323 and 326 are day-specific, 329 and 332 shared, 335 day-specific, and 338 and 350
		// shared.
		this.icons.put("323", new Integer(R.drawable.weather_323_day));
		this.icons.put("326", new Integer(R.drawable.weather_326_day));
		this.icons.put("329", new Integer(R.drawable.weather_329));
		this.icons.put("332", new Integer(R.drawable.weather_332));
		this.icons.put("335", new Integer(R.drawable.weather_335_day));
		this.icons.put("338", new Integer(R.drawable.weather_338));
		this.icons.put("350", new Integer(R.drawable.weather_350));
		// 353 and 356 are day-specific, 359 is shared, and 362 through 374 are all day-specific.
		this.icons.put("353", new Integer(R.drawable.weather_353_day));
		this.icons.put("356", new Integer(R.drawable.weather_356_day));
		this.icons.put("359", new Integer(R.drawable.weather_359));
		this.icons.put("362", new Integer(R.drawable.weather_362_day));
		this.icons.put("365", new Integer(R.drawable.weather_365_day));
		this.icons.put("368", new Integer(R.drawable.weather_368_day));
		this.icons.put("371", new Integer(R.drawable.weather_371_day));
		this.icons.put("374", new Integer(R.drawable.weather_374_day));
		// 377 and 389 are shared; 386, 392 and 395 are day-specific.
		this.icons.put("377", new Integer(R.drawable.weather_377));
		this.icons.put("386", new Integer(R.drawable.weather_386_day));
		this.icons.put("389", new Integer(R.drawable.weather_389));
		this.icons.put("392", new Integer(R.drawable.weather_392_day));
		this.icons.put("395", new Integer(R.drawable.weather_395_day));
	}

	/**
	 * Small daytime set: the same 48 keys mapped to drawables with an _s suffix, day-suffixed for
	 * the same 24 codes as loadDayIcons. WeatherViewActivity loads it for the five next-day icons.
	 */
	public final void loadDaySmallIcons() {
		// As in the large set, the codes without a day suffix here appear with the same drawables
		// in loadNightSmallIcons.
		this.icons.put("113", new Integer(R.drawable.weather_113_day_s));
		this.icons.put("116", new Integer(R.drawable.weather_116_day_s));
		this.icons.put("119", new Integer(R.drawable.weather_119_s));
		this.icons.put("122", new Integer(R.drawable.weather_122_s));
		this.icons.put("143", new Integer(R.drawable.weather_143_day_s));
		this.icons.put("176", new Integer(R.drawable.weather_176_day_s));
		this.icons.put("179", new Integer(R.drawable.weather_179_day_s));
		this.icons.put("182", new Integer(R.drawable.weather_182_s));
		this.icons.put("185", new Integer(R.drawable.weather_185_s));
		this.icons.put("200", new Integer(R.drawable.weather_200_day_s));
		this.icons.put("227", new Integer(R.drawable.weather_227_s));
		this.icons.put("230", new Integer(R.drawable.weather_230_s));
		this.icons.put("248", new Integer(R.drawable.weather_248_day_s));
		this.icons.put("260", new Integer(R.drawable.weather_260_day_s));
		this.icons.put("263", new Integer(R.drawable.weather_263_day_s));
		this.icons.put("266", new Integer(R.drawable.weather_266_s));
		this.icons.put("281", new Integer(R.drawable.weather_281_s));
		this.icons.put("284", new Integer(R.drawable.weather_284_s));
		this.icons.put("293", new Integer(R.drawable.weather_293_s));
		this.icons.put("296", new Integer(R.drawable.weather_296_s));
		this.icons.put("299", new Integer(R.drawable.weather_299_day_s));
		this.icons.put("302", new Integer(R.drawable.weather_302_s));
		this.icons.put("305", new Integer(R.drawable.weather_305_day_s));
		this.icons.put("308", new Integer(R.drawable.weather_308_s));
		this.icons.put("311", new Integer(R.drawable.weather_311_s));
		this.icons.put("314", new Integer(R.drawable.weather_314_s));
		this.icons.put("317", new Integer(R.drawable.weather_317_s));
		this.icons.put("320", new Integer(R.drawable.weather_320_s));
		this.icons.put("323", new Integer(R.drawable.weather_323_day_s));
		this.icons.put("326", new Integer(R.drawable.weather_326_day_s));
		this.icons.put("329", new Integer(R.drawable.weather_329_s));
		this.icons.put("332", new Integer(R.drawable.weather_332_s));
		this.icons.put("335", new Integer(R.drawable.weather_335_day_s));
		this.icons.put("338", new Integer(R.drawable.weather_338_s));
		this.icons.put("350", new Integer(R.drawable.weather_350_s));
		this.icons.put("353", new Integer(R.drawable.weather_353_day_s));
		this.icons.put("356", new Integer(R.drawable.weather_356_day_s));
		this.icons.put("359", new Integer(R.drawable.weather_359_s));
		this.icons.put("362", new Integer(R.drawable.weather_362_day_s));
		this.icons.put("365", new Integer(R.drawable.weather_365_day_s));
		this.icons.put("368", new Integer(R.drawable.weather_368_day_s));
		this.icons.put("371", new Integer(R.drawable.weather_371_day_s));
		this.icons.put("374", new Integer(R.drawable.weather_374_day_s));
		this.icons.put("377", new Integer(R.drawable.weather_377_s));
		this.icons.put("386", new Integer(R.drawable.weather_386_day_s));
		this.icons.put("389", new Integer(R.drawable.weather_389_s));
		this.icons.put("392", new Integer(R.drawable.weather_392_day_s));
		this.icons.put("395", new Integer(R.drawable.weather_395_day_s));
	}

	/**
	 * Large night set: the 24 day-suffixed codes switch to night-suffixed drawables, and the other
	 * 24 keep exactly the drawables that loadDayIcons uses.
	 */
	public final void loadNightIcons() {
		// Calling this after loadDayIcons replaces all 48 entries, so no daytime id remains.
		this.icons.put("113", new Integer(R.drawable.weather_113_night));
		this.icons.put("116", new Integer(R.drawable.weather_116_night));
		this.icons.put("119", new Integer(R.drawable.weather_119));
		this.icons.put("122", new Integer(R.drawable.weather_122));
		this.icons.put("143", new Integer(R.drawable.weather_143_night));
		this.icons.put("176", new Integer(R.drawable.weather_176_night));
		this.icons.put("179", new Integer(R.drawable.weather_179_night));
		this.icons.put("182", new Integer(R.drawable.weather_182));
		this.icons.put("185", new Integer(R.drawable.weather_185));
		this.icons.put("200", new Integer(R.drawable.weather_200_night));
		this.icons.put("227", new Integer(R.drawable.weather_227));
		this.icons.put("230", new Integer(R.drawable.weather_230));
		this.icons.put("248", new Integer(R.drawable.weather_248_night));
		this.icons.put("260", new Integer(R.drawable.weather_260_night));
		this.icons.put("263", new Integer(R.drawable.weather_263_night));
		this.icons.put("266", new Integer(R.drawable.weather_266));
		this.icons.put("281", new Integer(R.drawable.weather_281));
		this.icons.put("284", new Integer(R.drawable.weather_284));
		this.icons.put("293", new Integer(R.drawable.weather_293));
		this.icons.put("296", new Integer(R.drawable.weather_296));
		this.icons.put("299", new Integer(R.drawable.weather_299_night));
		this.icons.put("302", new Integer(R.drawable.weather_302));
		this.icons.put("305", new Integer(R.drawable.weather_305_night));
		this.icons.put("308", new Integer(R.drawable.weather_308));
		this.icons.put("311", new Integer(R.drawable.weather_311));
		this.icons.put("314", new Integer(R.drawable.weather_314));
		this.icons.put("317", new Integer(R.drawable.weather_317));
		this.icons.put("320", new Integer(R.drawable.weather_320));
		this.icons.put("323", new Integer(R.drawable.weather_323_night));
		this.icons.put("326", new Integer(R.drawable.weather_326_night));
		this.icons.put("329", new Integer(R.drawable.weather_329));
		this.icons.put("332", new Integer(R.drawable.weather_332));
		this.icons.put("335", new Integer(R.drawable.weather_335_night));
		this.icons.put("338", new Integer(R.drawable.weather_338));
		this.icons.put("350", new Integer(R.drawable.weather_350));
		this.icons.put("353", new Integer(R.drawable.weather_353_night));
		this.icons.put("356", new Integer(R.drawable.weather_356_night));
		this.icons.put("359", new Integer(R.drawable.weather_359));
		this.icons.put("362", new Integer(R.drawable.weather_362_night));
		this.icons.put("365", new Integer(R.drawable.weather_365_night));
		this.icons.put("368", new Integer(R.drawable.weather_368_night));
		this.icons.put("371", new Integer(R.drawable.weather_371_night));
		this.icons.put("374", new Integer(R.drawable.weather_374_night));
		this.icons.put("377", new Integer(R.drawable.weather_377));
		this.icons.put("386", new Integer(R.drawable.weather_386_night));
		this.icons.put("389", new Integer(R.drawable.weather_389));
		this.icons.put("392", new Integer(R.drawable.weather_392_night));
		this.icons.put("395", new Integer(R.drawable.weather_395_night));
	}

	/**
	 * Small night set, mirroring loadDaySmallIcons with night-suffixed drawables for the same 24
	 * codes.
	 */
	public final void loadNightSmallIcons() {
		// WeatherViewActivity calls this on every pass of its next-day loop at night; repeated
		// loads put identical values, so the table does not change between passes.
		this.icons.put("113", new Integer(R.drawable.weather_113_night_s));
		this.icons.put("116", new Integer(R.drawable.weather_116_night_s));
		this.icons.put("119", new Integer(R.drawable.weather_119_s));
		this.icons.put("122", new Integer(R.drawable.weather_122_s));
		this.icons.put("143", new Integer(R.drawable.weather_143_night_s));
		this.icons.put("176", new Integer(R.drawable.weather_176_night_s));
		this.icons.put("179", new Integer(R.drawable.weather_179_night_s));
		this.icons.put("182", new Integer(R.drawable.weather_182_s));
		this.icons.put("185", new Integer(R.drawable.weather_185_s));
		this.icons.put("200", new Integer(R.drawable.weather_200_night_s));
		this.icons.put("227", new Integer(R.drawable.weather_227_s));
		this.icons.put("230", new Integer(R.drawable.weather_230_s));
		this.icons.put("248", new Integer(R.drawable.weather_248_night_s));
		this.icons.put("260", new Integer(R.drawable.weather_260_night_s));
		this.icons.put("263", new Integer(R.drawable.weather_263_night_s));
		this.icons.put("266", new Integer(R.drawable.weather_266_s));
		this.icons.put("281", new Integer(R.drawable.weather_281_s));
		this.icons.put("284", new Integer(R.drawable.weather_284_s));
		this.icons.put("293", new Integer(R.drawable.weather_293_s));
		this.icons.put("296", new Integer(R.drawable.weather_296_s));
		this.icons.put("299", new Integer(R.drawable.weather_299_night_s));
		this.icons.put("302", new Integer(R.drawable.weather_302_s));
		this.icons.put("305", new Integer(R.drawable.weather_305_night_s));
		this.icons.put("308", new Integer(R.drawable.weather_308_s));
		this.icons.put("311", new Integer(R.drawable.weather_311_s));
		this.icons.put("314", new Integer(R.drawable.weather_314_s));
		this.icons.put("317", new Integer(R.drawable.weather_317_s));
		this.icons.put("320", new Integer(R.drawable.weather_320_s));
		this.icons.put("323", new Integer(R.drawable.weather_323_night_s));
		this.icons.put("326", new Integer(R.drawable.weather_326_night_s));
		this.icons.put("329", new Integer(R.drawable.weather_329_s));
		this.icons.put("332", new Integer(R.drawable.weather_332_s));
		this.icons.put("335", new Integer(R.drawable.weather_335_night_s));
		this.icons.put("338", new Integer(R.drawable.weather_338_s));
		this.icons.put("350", new Integer(R.drawable.weather_350_s));
		this.icons.put("353", new Integer(R.drawable.weather_353_night_s));
		this.icons.put("356", new Integer(R.drawable.weather_356_night_s));
		this.icons.put("359", new Integer(R.drawable.weather_359_s));
		this.icons.put("362", new Integer(R.drawable.weather_362_night_s));
		this.icons.put("365", new Integer(R.drawable.weather_365_night_s));
		this.icons.put("368", new Integer(R.drawable.weather_368_night_s));
		this.icons.put("371", new Integer(R.drawable.weather_371_night_s));
		this.icons.put("374", new Integer(R.drawable.weather_374_night_s));
		this.icons.put("377", new Integer(R.drawable.weather_377_s));
		this.icons.put("386", new Integer(R.drawable.weather_386_night_s));
		this.icons.put("389", new Integer(R.drawable.weather_389_s));
		this.icons.put("392", new Integer(R.drawable.weather_392_night_s));
		this.icons.put("395", new Integer(R.drawable.weather_395_night_s));
	}

	/**
	 * True only for the 48 codes the load methods put, and false for every code before any load.
	 * Code 0, the default for an entry with no data, is never a key.
	 */
	public final boolean containsIcon(String key) {
		return this.icons.containsKey(key);
	}
}
