/*
 * Checks values that ShoppingItem and Product derive for themselves: the unit label, the rounding
 * of prices, quantities and taxes, and the splitting of names on "&&" into full name, name and
 * brand. Each test builds plain objects and reads the results back through the getters.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void unitLabelsAreTheUsersOwnUnitOrTheNamedUnit() {
        // With nothing set the label is "unit", and the user's own name is used until a unit id is
        // set; id 2 then gives "kg" even though the own name is still there.
        ShoppingItem item = new ShoppingItem();
        assertEquals("unit", item.getUnitLabel());
        item.setUserUnitName("box");
        assertEquals("box", item.getUnitLabel());
        item.setUnitId(2);
        assertEquals("kg", item.getUnitLabel());

        Product product = new Product();
        // A null own name also falls back to "unit", and setLastIdUnit(4) later gives "l".
        product.setUserUnitName(null);
        assertEquals("unit", product.getUnitLabel());
        product.setUserUnitName("jar");
        assertEquals("jar", product.getUnitLabel());
        product.setLastIdUnit(4);
        assertEquals("l", product.getUnitLabel());
    }

    @Test
    public void pricesAndTaxesRoundHalfUpToCentsAndQuantitiesToThousandths() {
        ShoppingItem item = new ShoppingItem();
        // Prices and taxes round half up to two places (1.005 to 1.01, 0.125 to 0.13) and
        // quantities to three (0.3335 to 0.334). The delta of 0 shows the getters return exactly
        // the rounded values.
        item.setLastPrice(1.005);
        item.setLastQuantity(0.3335);
        item.setSalesTax(0.125f);
        assertEquals(1.01, item.getLastPrice(), 0);
        assertEquals(0.334, item.getLastQuantity(), 0);
        assertEquals(0.13f, item.getSalesTax(), 0);

        Product product = new Product();
        // 2.675 becomes 2.68 even though its double lies just below the half, and 1.23449 becomes
        // 1.234.
        product.setLastPrice(2.675);
        product.setLastQuantity(1.23449);
        product.setSalesTax(7.005f);
        assertEquals(2.68, product.getLastPrice(), 0);
        assertEquals(1.234, product.getLastQuantity(), 0);
        assertEquals(7.01f, product.getSalesTax(), 0);
    }

    @Test
    public void namesSplitIntoNameAndBrandAndAreCapitalizedOnlyWhenFirstGiven() {
        Product product = new Product();
        // The first set capitalizes the name to "Milk"; a third "&&" part is kept in the full
        // string but dropped from name and brand. A later "oat milk" is kept as given, with an
        // empty brand.
        product.setName("milk&&Organic&&2%");
        assertArrayEquals(new String[] {"Milk&&Organic&&2%", "Milk", "Organic"}, product.getNameParts());
        product.setName("oat milk");
        assertArrayEquals(new String[] {"oat milk", "oat milk", ""}, product.getNameParts());

        ShoppingItem item = new ShoppingItem();
        // With no name all three parts are empty, and "&&" alone keeps the full string with an
        // empty name and brand.
        assertArrayEquals(new String[] {"", "", ""}, item.getNameParts());
        item.setName("&&");
        assertArrayEquals(new String[] {"&&", "", ""}, item.getNameParts());
        item.setFullName("Weekend", "Party");
        assertArrayEquals(new String[] {"Weekend&&Party", "Weekend", "Party"}, item.getFullNameParts());
    }
}
