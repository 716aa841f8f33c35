/*
 * Pins how plan figures are read from the carrier's JSON answers: remaining data with its unit,
 * the credit text, and which entry names the plan. Each case builds its answer from the plan
 * template and varies only the fields under test.
 */
package it.velsalix.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import it.velsalix.app.util.CreditFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanFiguresTest {

    private static String plan(String piano, String promo, int remainingData) {
        return "{response: 'ok', piano: '" + piano + "', promo: '" + promo + "', tipo: 'ricaricabile', credito: '',"
                + " remain_dati: " + remainingData + ", remain_voce_out: 0, remain_sms: 0}";
    }

    @Test
    public void remainingDataIsInMegabytesBelowAThousandAndInGigabytesFromIt() throws Exception {
        assertEquals(new Pair<>("999", "MB"), PlanInfo.fromJson(new JSONObject(plan("Base", "", 999))).getRemainingData());
        // 999 stays in megabytes, but 1000 becomes 0.98 GB, which matches 1000 / 1024 ≈ 0.977
        // rounded to two places.
        assertEquals(new Pair<>("0.98", "GB"), PlanInfo.fromJson(new JSONObject(plan("Base", "", 1000))).getRemainingData());
    }

    @Test
    public void creditTakesACommaAndIsNullWhenItDoesNotParse() {
        // A comma decimal is accepted and padded to two places, so "5,3" gives "5.30". Text that
        // is not a number gives null.
        assertEquals("5.30", CreditFormatter.format("5,3"));
        assertNull(CreditFormatter.format("n/a"));
    }

    @Test
    public void thePlanNameIsThePromosWhereThereIsOneAndElseTheTotals() throws Exception {
        String total = "TOTALE: " + plan("Base", "", 0);
        // When a P1 promo entry sits next to TOTALE, P1's promo name is returned; with TOTALE
        // alone, its piano value "Base" is used.
        assertEquals("Giga 50", InfoResponse.fromJson(new JSONObject("{" + total + ", P1: " + plan("PROMO", "Giga 50", 0) + "}")).getPromo());
        assertEquals("Base", InfoResponse.fromJson(new JSONObject("{" + total + "}")).getPromo());
    }
}
