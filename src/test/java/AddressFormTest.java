import org.junit.Test;

/**
 * The postcard address form's required fields: name, house, street and city are checked in form
 * order, each empty one gives its alert and leads back to the form; postal code and country may
 * stay empty.
 */
public class AddressFormTest {
	@Test
	public void eachEmptyRequiredFieldGivesItsAlertAndAllFilledGoesOn() throws Exception {
		Phone.photo("card.jpg", false);
		Phone.startToMainMenu();
		Phone.choose("Print & Post");
		Phone.waitFor("Memory");
		PostcardTest.toAddressSource(null);
		Phone.choose("Create new");
		Phone.waitFor("Name*");
		String[][] steps = { { "Bob Baker", "name" }, { "12", "house name/Number" }, { "High Street", "street" }, { null, "city" } };
		for (String[] step : steps) {
			Phone.press("OK");
			Phone.waitFor("Input for " + step[1] + " required!");
			Phone.waitFor("Input Address");
			if (step[0] != null) {
				Phone.type(step[0]);
			}
			Phone.key(Phone.DOWN);
		}
		Phone.type("Leeds");
		Phone.press("OK");
		Phone.waitFor("Do you want to add this contact to your phonebook?");
	}
}
