package page;

import basepage.DefaultPage;

/** The scan page for reader type 2 (the food-service reader). */
public class FoodPage extends DefaultPage {
}
