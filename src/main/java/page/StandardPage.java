package page;

import basepage.DefaultPage;

/** The scan page for reader type 1 (standard UHF reader). */
public class StandardPage extends DefaultPage {
}
