/*
 * Covers the two ways of ordering products. One goes from the bottom-bar products tab through
 * ProductsActivity, ProductDetailsActivity and CartProductActivity. The other goes from a news
 * item through NewsPagerActivity, ProductCampaignsActivity, ProductDetailActivity and
 * ProductCartActivity. Each test builds its own Phone and logs in, fills a cart, and confirms. It
 * then reads the newest request recorded for the backend method with last() and checks its JSON
 * body. Further tests cover a salon with no products, a sold-out product, a cart discount, and a
 * reservation the backend refuses.
 */
package no.welralor.fixit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.bookingnew.cart.CartProductActivity;
import no.welralor.fixit.activity.bookingnew.products.ProductDetailsActivity;
import no.welralor.fixit.activity.bookingnew.products.ProductsActivity;
import no.welralor.fixit.activity.news.NewsPagerActivity;
import no.welralor.fixit.activity.product.ProductCampaignsActivity;
import no.welralor.fixit.activity.product.ProductCartActivity;
import no.welralor.fixit.activity.product.ProductDetailActivity;
import no.welralor.fixit.host.HostRunner;
import no.welralor.fixit.host.Phone;
import no.welralor.fixit.host.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;

/** Products from the bottom bar (new product screens) and from a news item (old product screens). */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h1400dp-mdpi")
public class ProductsTest {

    /** Logs in as customer 50001 at Klippestua Sentrum and opens the products tab. */
    static Phone productsTab() {
        // Waiting for the campaigns header with its count of 3 shows that the tab's lists have
        // loaded.
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        phone.tap("button_products");
        Flows.await(phone, "TILBUD OG KAMPANJER (3)");
        assertEquals(ProductsActivity.class, phone.top().getClass());
        return phone;
    }

    /**
     * Fails with the method name when nothing was sent. Otherwise it returns the newest request,
     * because the recorded list can hold more than one.
     */
    static TestBackend.Request last(String method) {
        List<TestBackend.Request> sent = TestBackend.to(method);
        assertTrue("nothing sent to " + method, !sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    @Test
    public void bottomBarProductIsReservedForPickUp() {
        Phone phone = productsTab();
        assertNotNull(phone.find("PRODUKT DU TIDLIGERE HAR KJØPT (1)"));
        phone.tap("Pleiende balsam 250 ml"); // the hairdresser's recommendation
        Flows.await(phone, "addBtn");
        assertEquals(ProductDetailsActivity.class, phone.top().getClass());
        assertTrue(phone.text("priceTv").contains("249"));
        assertTrue(phone.text("availableTv").startsWith("På lager ("));
        phone.tap("addBtn");
        assertEquals("1", phone.text("cartTv"));
        phone.tap("cartBtn");
        assertEquals(CartProductActivity.class, phone.top().getClass());
        phone.tap("list_item_increment_button");
        assertEquals("2", phone.text("product_cart_list_item_amount"));
        // After the increment the quantity is 2, so the total is 2 × 249 = 498.
        assertTrue(phone.text("total_text_view").contains("498"));
        // Going back to 1 is what the reservation body is expected to carry as its Value.
        phone.tap("list_item_decrement_button");
        assertEquals("1", phone.text("product_cart_list_item_amount"));
        phone.tap("fab");
        Flows.await(phone, "product_confirmation_button");
        assertEquals("Produktene holdes av i 60 minutter hos Klippestua Sentrum og kan hentes innen 7 dager.", phone.text("product_confirmation_ordermessage"));
        phone.tap("product_confirmation_button"); // "Reserver for henting" is preselected
        Flows.await(phone, "Lukk");
        String body = last("CreateProductReservation").body;
        assertTrue(body, body.contains("\"Value\":1,\"Key\":\"7040001000028\"") && body.contains("\"site\":\"101\""));
        assertEquals("Varene ligger klare i kassen innen en time.", phone.text("product_confirmation_text")); // the salon's pick-up text
        phone.tap("Lukk");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void bottomBarCampaignIsAddedToTheUpcomingVisit() {
        Phone phone = productsTab();
        phone.tap("Sjampo + balsam");
        Flows.await(phone, "addBtn");
        phone.tap("addBtn");
        phone.tap("cartBtn");
        phone.tap("fab");
        Flows.await(phone, "Legg til min neste time");
        phone.tap("Legg til min neste time"); // customer 50001's visit a week ahead
        assertTrue(phone.text("product_confirmation_ordermessage").startsWith("Produktene legges til timen din "));
        phone.tap("product_confirmation_button");
        Flows.await(phone, "Lukk");
        String body = last("AddProductsToBooking").body;
        // The campaign goes in as product key 301, attached to the upcoming visit's appointment
        // id.
        assertTrue(body, body.contains("\"products\":[{\"Value\":1,\"Key\":\"301\"}]") && body.contains("\"appointmentId\":\"700003\""));
        assertTrue(phone.text("product_confirmation_text").startsWith("Du kan hente varen hos Klippestua Sentrum den "));
    }

    @Test
    public void newsProductIsOrderedThroughTheOldProductScreens() {
        Phone phone = new Phone(System.out);
        Flows.loginExisting(phone, "41234567");
        phone.tap("Sjampo og balsam på tilbud");
        assertEquals(NewsPagerActivity.class, phone.top().getClass());
        phone.tap("order_button");
        Flows.await(phone, "product_detail_header"); // the campaign list opens the news item's product
        assertEquals(ProductDetailActivity.class, phone.top().getClass());
        assertEquals("Fuktighetsgivende sjampo 250 ml", phone.text("product_detail_header"));
        phone.tap("product_detail_add_to_cart_button");
        phone.settle(2000); // the fly-to-cart animation
        // The cart badge on the product page counts the added item.
        assertEquals("1", phone.text("cart_title_text"));
        phone.back();
        assertEquals(ProductCampaignsActivity.class, phone.top().getClass());
        assertNotNull(phone.find("I handlekurven (1)"));
        assertNotNull(phone.find("Ikke på lager")); // Matt hårvoks: sold out, no add button
        phone.tap("title_bar_button_cart");
        assertEquals(ProductCartActivity.class, phone.top().getClass());
        phone.tap("list_item_increment_button");
        assertEquals("2", phone.text("product_cart_list_item_amount"));
        phone.tap("Neste");
        Flows.await(phone, "product_confirmation_button");
        phone.tap("product_confirmation_button");
        Flows.await(phone, "Lukk");
        String body = last("CreateProductReservation").body;
        assertTrue(body, body.contains("\"products\":[{\"Value\":2,\"Key\":\"7040001000011\"}]") && body.contains("\"site\":\"101\""));
        assertEquals("Varene ligger klare i kassen innen en time.", phone.text("product_confirmation_text"));
        phone.tap("Lukk");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void aSalonWithoutProductsShowsTheEmptyMessage() {
        Phone phone = new Phone(System.out);
        Flows.registerNew(phone, "48300001", "Oslo", "Klippestua", "Klippestua Majorstuen");
        phone.tap("button_products");
        Flows.await(phone, "productsEmptyTv"); // Klippestua Majorstuen runs no campaigns; a new customer has bought nothing
        assertEquals("Salongen har ingen produkter for nettbestilling.", phone.text("productsEmptyTv"));
        phone.tap("productsEmptyBtn");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void aSoldOutProductCannotBeAdded() {
        Phone phone = productsTab();
        phone.tap("20 % på styling");
        Flows.await(phone, "Matt hårvoks 75 ml"); // the campaign's products, with their discounts
        assertNotNull(phone.find("Utsolgt"));
        phone.tap("Matt hårvoks 75 ml");
        Flows.await(phone, "addBtn");
        phone.tap("addBtn");
        // ShadowToast gives the latest toast's text; a cart count of "0" shows that nothing was
        // added.
        assertEquals("Ikke på lager", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("0", phone.text("cartTv"));
    }

    @Test
    public void theCartPricesThreeShampoosAsTwoAndRemovingTheLastEmptiesIt() {
        Phone phone = productsTab();
        phone.tap("Fuktighetsgivende sjampo 250 ml"); // bought at the last visit
        Flows.await(phone, "addBtn");
        // Adds the same shampoo three times, so the discount request lists its id three times,
        // separated by URL-encoded commas (%2C).
        for (int i = 0; i < 3; i++) {
            phone.tap("addBtn");
        }
        phone.tap("cartBtn");
        assertTrue(last("GetProductDiscounts").pathAndQuery.contains("productIds=7040001000011%2C7040001000011%2C7040001000011"));
        // The three units are charged at the price of two, which is the 498 shown.
        assertTrue(phone.text("total_text_view").contains("498")); // "3 for 2 på sjampo"
        phone.tap("list_item_remove_button");
        assertEquals("Vil du fjerne denne varen?", phone.text("message"));
        // Confirming the removal dialog with its positive button empties the cart, because it held
        // only this line.
        phone.tap("button1");
        assertEquals("Handlekurven er tom", phone.text("emptyCartTv"));
    }

    @Test
    public void aReservationRefusedByTheSalonShowsItsMessage() throws Exception {
        Phone phone = new Phone(System.out);
        BookingOldFlowTest.login(phone); // customer 50002 at Hårfin Bergen sentrum
        phone.tap("button_products");
        Flows.await(phone, "Reparerende hårkur 200 ml");
        phone.tap("Reparerende hårkur 200 ml");
        Flows.await(phone, "addBtn");
        phone.tap("addBtn");
        phone.tap("cartBtn");
        phone.tap("fab");
        Flows.await(phone, "product_confirmation_button");
        // Two reservations of 3 each are posted straight to the backend, outside the app, so the
        // salon's stock runs out before the app's own request arrives.
        for (int i = 0; i < 2; i++) { // meanwhile the salon's last six are reserved
            BookingNewFlowTest.post("CreateProductReservation", "{\"products\":[{\"Key\":\"7040002000010\",\"Value\":3}],\"site\":\"201\",\"customerId\":\"50002\"}");
        }
        phone.tap("product_confirmation_button");
        Flows.until(phone, () -> phone.dialog() != null);
        assertEquals("«Reparerende hårkur 200 ml» er dessverre ikke tilgjengelig i ønsket antall.", phone.text("message"));
        phone.tap("OK");
        // The refusal leaves the confirmation screen and its order button in place.
        assertEquals("Bestill", phone.text("product_confirmation_button")); // nothing was ordered: the choice stays
    }
}
