/*
 * Holds one storage location's bulk-bag and flood-block counts from the readiness JSON and formats
 * them as list text.
 */
package tw.gov.melvaren.pro.activity.query;

public class WRCenter {
	public String location;
	public int bulkBagA;
	public int bulkBagB;
	public int block2TonA;
	public int block2TonB;
	public int block5TonA;
	public int block5TonB;
	public String time;

	@Override
	public String toString() {
		// A Time of "--" shows only the location. Otherwise each item gets its A+B total; for
		// example, bulkBagA=4 and bulkBagB=6 show 10.
		if (time.equals("--"))
			return "儲放地點:" + location;
		else
			return "儲放地點:" + location + "\n" + "太空包" + "\n" + "  已發放數量(A):"
					+ bulkBagA + "\n" + "  目前尚可運用之數量(B):" + bulkBagB + "\n"
					+ "  本事件整備之總量(A+B):" + (bulkBagA + bulkBagB) + "\n" + "防汛塊2噸"
					+ "\n" + "  已發放數量(A):" + block2TonA + "\n" + "  目前尚可運用之數量(B):"
					+ block2TonB + "\n" + "  目前尚備運用之數量(A+B):"
					+ (block2TonA + block2TonB) + "\n" + "防汛塊5噸" + "\n"
					+ "  已發放數量(A):" + block5TonA + "\n" + "  目前尚可運用之數量(B):"
					+ block5TonB + "\n" + "  目前尚備運用之數量(A+B):"
					+ (block5TonA + block5TonB) + "\n" + "填報時間:" + time;
	}
}
