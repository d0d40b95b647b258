/*
 * Holds two static tables of Japanese place names: the 47 prefectures, and the forecast sub-areas
 * inside each prefecture. The two tables are linked by position. A forecast area's region value is
 * the 1-based position of its prefecture in prefectures, so 東京都 at index 10 owns the areas with
 * region 11. The click listener turns a chosen prefecture group and child row into a 1-based
 * position in forecastAreas and saves it as the user's point. Because of that, the order of both
 * arrays is effectively part of the stored preference data.
 */
package jp.symelix.android.weather;

/**
 * Declares only static arrays, so no instance is needed. Entries are read by index or found by a
 * linear scan on region.
 */
public final class AreaTable {
    /**
     * Lists the prefectures in display order, each tagged with a block number from 1 (北海道) to 10
     * (沖縄). The block numbers group neighbouring prefectures and never decrease down the array.
     * This block number is not the value forecastAreas uses: there the link is this array's
     * position plus one. Inserting, removing or reordering a prefecture here would leave the
     * forecastAreas region numbers pointing at the wrong prefecture.
     */
    public static AreaEntry[] prefectures = {
        new AreaEntry(1, "北海道"),
        new AreaEntry(2, "青森県"), new AreaEntry(2, "岩手県"),
        new AreaEntry(2, "宮城県"), new AreaEntry(2, "秋田県"),
        new AreaEntry(2, "山形県"), new AreaEntry(2, "福島県"),
        new AreaEntry(3, "群馬県"), new AreaEntry(3, "埼玉県"),
        new AreaEntry(3, "千葉県"), new AreaEntry(3, "東京都"),
        new AreaEntry(3, "神奈川県"), new AreaEntry(3, "山梨県"),
        new AreaEntry(3, "茨城県"), new AreaEntry(3, "栃木県"),
        new AreaEntry(3, "新潟県"), new AreaEntry(3, "長野県"),
        new AreaEntry(4, "富山県"), new AreaEntry(4, "石川県"),
        new AreaEntry(4, "福井県"), new AreaEntry(4, "岐阜県"),
        new AreaEntry(5, "静岡県"), new AreaEntry(5, "愛知県"),
        new AreaEntry(5, "三重県"),
        new AreaEntry(6, "滋賀県"), new AreaEntry(6, "京都府"),
        new AreaEntry(6, "大阪府"), new AreaEntry(6, "兵庫県"),
        new AreaEntry(6, "奈良県"), new AreaEntry(6, "和歌山県"),
        new AreaEntry(7, "鳥取県"), new AreaEntry(7, "島根県"),
        new AreaEntry(7, "岡山県"), new AreaEntry(7, "広島県"),
        new AreaEntry(7, "山口県"),
        new AreaEntry(8, "徳島県"), new AreaEntry(8, "香川県"),
        new AreaEntry(8, "愛媛県"), new AreaEntry(8, "高知県"),
        new AreaEntry(9, "福岡県"), new AreaEntry(9, "佐賀県"),
        new AreaEntry(9, "長崎県"), new AreaEntry(9, "熊本県"),
        new AreaEntry(9, "大分県"), new AreaEntry(9, "宮崎県"),
        new AreaEntry(9, "鹿児島県"),
        new AreaEntry(10, "沖縄県")
    };

    /**
     * Lists forecast sub-areas, each named by a district followed by a city in parentheses, with
     * region set to the owning prefecture's 1-based position (1 to 47). One region's entries must
     * stay contiguous and regions must ascend, because the listener finds a region's first entry
     * and adds the child row to it. For example, 北海道 fills indices 0-15, so 青森県's 津軽 is index 16
     * and is saved as point 17. Appending at the end is harmless, but inserting earlier renumbers
     * every point already saved.
     */
    public static AreaEntry[] forecastAreas = {
        new AreaEntry(1, "宗谷地方(稚内)"),
        new AreaEntry(1, "上川地方（旭川）"),
        new AreaEntry(1, "留萌地方（留萌）"),
        new AreaEntry(1, "石狩地方（札幌）"),
        new AreaEntry(1, "空知地方（岩見沢）"),
        new AreaEntry(1, "後志地方（倶知安）"),
        new AreaEntry(1, "網走地方（網走）"),
        new AreaEntry(1, "北見地方（北見）"),
        new AreaEntry(1, "紋別地方（紋別）"),
        new AreaEntry(1, "根室地方（根室）"),
        new AreaEntry(1, "釧路地方（釧路）"),
        new AreaEntry(1, "十勝地方（帯広）"),
        new AreaEntry(1, "胆振地方（室蘭）"),
        new AreaEntry(1, "日高地方（浦河）"),
        new AreaEntry(1, "渡島地方（函館）"),
        new AreaEntry(1, "檜山地方（江差）"),

        new AreaEntry(2, "津軽（青森）"),
        new AreaEntry(2, "下北（むつ）"),
        new AreaEntry(2, "三八上北（八戸）"),

        new AreaEntry(3, "内陸（盛岡）"),
        new AreaEntry(3, "沿岸北部（宮古）"),
        new AreaEntry(3, "沿岸南部（大船渡）"),

        new AreaEntry(4, "東部（仙台）"),
        new AreaEntry(4, "西部（白石）"),

        new AreaEntry(5, "沿岸（秋田）"),
        new AreaEntry(5, "内陸（横手）"),

        new AreaEntry(6, "村山（山形）"),
        new AreaEntry(6, "置賜（米沢）"),
        new AreaEntry(6, "庄内（酒田）"),
        new AreaEntry(6, "最上（新庄）"),

        new AreaEntry(7, "中通り（福島）"),
        new AreaEntry(7, "浜通り（小名浜）"),
        new AreaEntry(7, "会津（若松）"),

        new AreaEntry(8, "南部（前橋）"),
        new AreaEntry(8, "北部（沼田）"),

        new AreaEntry(9, "南部（さいたま）"),
        new AreaEntry(9, "北部（熊谷）"),
        new AreaEntry(9, "秩父（秩父）"),

        new AreaEntry(10, "北西部（千葉）"),
        new AreaEntry(10, "北東部（銚子）"),
        new AreaEntry(10, "南部（館山）"),

        new AreaEntry(11, "東京（東京）"),
        new AreaEntry(11, "伊豆諸島北部（大島）"),
        new AreaEntry(11, "伊豆諸島南部（八丈島）"),
        new AreaEntry(11, "小笠原諸島（父島）"),

        new AreaEntry(12, "東部（横浜）"),
        new AreaEntry(12, "西部（小田原）"),

        new AreaEntry(13, "中西部（甲府）"),
        new AreaEntry(13, "東部富士五湖（河口湖）"),

        new AreaEntry(14, "北部（水戸）"),
        new AreaEntry(14, "南部（土浦）"),

        new AreaEntry(15, "南部（宇都宮）"),
        new AreaEntry(15, "北部（大田原）"),

        new AreaEntry(16, "下越（新潟）"),
        new AreaEntry(16, "中越（長岡）"),
        new AreaEntry(16, "上越（高田）"),
        new AreaEntry(16, "佐渡（相川）"),

        new AreaEntry(17, "北部（長野）"),
        new AreaEntry(17, "中部（松本）"),
        new AreaEntry(17, "南部（飯田）"),

        new AreaEntry(18, "東部（富山）"),
        new AreaEntry(18, "西部（伏木）"),

        new AreaEntry(19, "加賀（金沢）"),
        new AreaEntry(19, "能登（輪島）"),

        new AreaEntry(20, "嶺北（福井）"),
        new AreaEntry(20, "嶺南（敦賀）"),

        new AreaEntry(21, "美濃（岐阜）"),
        new AreaEntry(21, "飛騨（高山）"),

        new AreaEntry(22, "中部（静岡）"),
        new AreaEntry(22, "伊豆（網代）"),
        new AreaEntry(22, "東部（三島）"),
        new AreaEntry(22, "西部（浜松）"),

        new AreaEntry(23, "西部（名古屋）"),
        new AreaEntry(23, "東部（豊橋）"),

        new AreaEntry(24, "北中部（津）"),
        new AreaEntry(24, "南部（尾鷲）"),

        new AreaEntry(25, "南部（大津）"),
        new AreaEntry(25, "北部（彦根）"),

        new AreaEntry(26, "北部（舞鶴）"),
        new AreaEntry(26, "南部（京都）"),

        new AreaEntry(27, "大阪（大阪）"),

        new AreaEntry(28, "南部（神戸）"),
        new AreaEntry(28, "北部（豊岡）"),

        new AreaEntry(29, "北部（奈良）"),
        new AreaEntry(29, "南部（風屋）"),

        new AreaEntry(30, "北部（和歌山）"),
        new AreaEntry(30, "南部（潮岬）"),

        new AreaEntry(31, "東部（鳥取）"),
        new AreaEntry(31, "中・西部（米子）"),

        new AreaEntry(32, "東部（松江）"),
        new AreaEntry(32, "西部（浜田）"),
        new AreaEntry(32, "隠岐（西郷）"),

        new AreaEntry(33, "南部（岡山）"),
        new AreaEntry(33, "北部（津山）"),

        new AreaEntry(34, "南部（広島）"),
        new AreaEntry(34, "北部（庄原）"),

        new AreaEntry(35, "西部（下関）"),
        new AreaEntry(35, "中部（山口）"),
        new AreaEntry(35, "東部（柳井）"),
        new AreaEntry(35, "北部（萩）"),

        new AreaEntry(36, "北部（徳島）"),
        new AreaEntry(36, "南部（日和佐）"),

        new AreaEntry(37, "高松（高松）"),

        new AreaEntry(38, "中予（松山）"),
        new AreaEntry(38, "東予（新居浜）"),
        new AreaEntry(38, "南予（宇和島）"),

        new AreaEntry(39, "中部（高知）"),
        new AreaEntry(39, "東部（室戸）"),
        new AreaEntry(39, "西部（清水）"),

        new AreaEntry(40, "福岡（福岡）"),
        new AreaEntry(40, "北九州（八幡）"),
        new AreaEntry(40, "筑豊（飯塚）"),
        new AreaEntry(40, "筑後（久留米）"),

        new AreaEntry(41, "南部（佐賀）"),
        new AreaEntry(41, "北部（伊万里）"),

        new AreaEntry(42, "南部（長崎）"),
        new AreaEntry(42, "北部（佐世保）"),
        new AreaEntry(42, "壱岐対馬（厳原）"),
        new AreaEntry(42, "五島（福江）"),

        new AreaEntry(43, "熊本（熊本）"),
        new AreaEntry(43, "阿蘇（阿蘇乙姫）"),
        new AreaEntry(43, "天草芦北（牛深）"),
        new AreaEntry(43, "球麿（人吉）"),

        new AreaEntry(44, "中部（大分）"),
        new AreaEntry(44, "北部（中津）"),
        new AreaEntry(44, "西部（日田）"),
        new AreaEntry(44, "南部（佐伯）"),

        new AreaEntry(45, "南部平野部（宮崎）"),
        new AreaEntry(45, "北部平野部（延岡）"),
        new AreaEntry(45, "南部山沿い（都城）"),
        new AreaEntry(45, "北部山沿い（高千穂）"),

        new AreaEntry(46, "奄美（名瀬）"),
        new AreaEntry(46, "薩摩（鹿児島）"),
        new AreaEntry(46, "大隈（鹿屋）"),
        new AreaEntry(46, "種子島・屋久島（種子島）"),

        new AreaEntry(47, "本島中南部（那覇）"),
        new AreaEntry(47, "本島北部（名護）"),
        new AreaEntry(47, "久米島（久米島）"),
        new AreaEntry(47, "大東島（南大東島）"),
        new AreaEntry( 47, "宮古島（宮古島）"),
        new AreaEntry(47, "石垣島（石垣島）"),
        new AreaEntry(47, "与那国島（与那国島）")
    };
}
