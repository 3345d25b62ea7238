/*
 * Holds one district's sandbag row from the readiness JSON and formats it as list text.
 */
package tw.gov.melvaren.pro.activity.query;

public class SandBag {
	public String districtName;
	public int a;
	public int b;
	public int c;
	public String time;

	@Override
	public String toString() {
		// A Time of "--" shows just the name. Otherwise A=10, B=5, C=3 gives B+C=8 and A+B+C=18.
		if (time.equals("--"))
			return "行政區:" + districtName;
		else
			return "行政區:" + districtName + "\n" + "本事件發送數量(A):" + a + "\n"
					+ "目前可運用數量(B):" + b + "\n" + "目前可運用砂包袋數量(C):" + c
					+ "\n" + "目前可運用最大砂包整備數量(B+C):"
					+ (c + b) + "\n" + "本事件整備之砂包總量(A+B+C):"
					+ (a + b + c) + "\n" + "填報時間:"
					+ time;
	}
}
