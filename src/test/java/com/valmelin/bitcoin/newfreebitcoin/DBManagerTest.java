/*
 * Checks DBManager against a fresh database. Seeding runs once even when two managers are built,
 * tabs and options can be switched and read back, and messages are stored by number. Unknown IDs
 * read as null, and a repeated tab ID throws.
 */
package com.valmelin.bitcoin.newfreebitcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.SQLException;

import org.junit.Test;

public class DBManagerTest extends AppTest {

    @Test
    public void seedsOnceAndStoresTabsOptionsAndMessages() {
        // The first manager seeds the rows. The second must find them and not add another 6 tabs
        // and 3 options.
        new DBManager(app());
        DBManager db = new DBManager(app());
        assertEquals(6, db.todasAbas().size());
        assertEquals(3, db.todasOpcoes().size());
        // Five of the 6 seeded tabs start active; the bill tab is the one that is off.
        assertEquals(5, db.abasAtivas().size());

        String bill = app().getString(R.string.payyourbill);
        assertFalse(db.getAba(bill).getAtivo());
        db.setAba(bill, true);
        assertTrue(db.getAba(bill).getAtivo());
        db.setAba("Coinbase", false);
        assertFalse(db.getAba("Coinbase").getAtivo());
        // Turning bill on and Coinbase off swaps one active tab for another, so the count stays at
        // 5.
        assertEquals(5, db.abasAtivas().size());
        assertEquals(R.drawable.icon_coinbase, db.getAba("Coinbase").getIcon());

        String light = app().getString(R.string.light);
        db.setOpcao(light, false);
        assertFalse(db.getOpcao(light).getAtivo());

        db.inserirMensagem(7);
        assertTrue(db.temMensagem(7));
        assertFalse(db.temMensagem(8));
    }

    @Test
    public void unknownIdsReadAsNullAndTakeNoUpdate() {
        DBManager db = new DBManager(app());
        assertNull(db.getAba("Nowhere"));
        assertNull(db.getOpcao("Nowhere"));
        // Updating an ID that has no row changes nothing and does not throw.
        db.setAba("Nowhere", false);
        assertEquals(5, db.abasAtivas().size());
    }

    @Test(expected = SQLException.class)
    public void secondTabWithTheSameIdIsRejected() {
        DBManager db = new DBManager(app());
        // Inserting a row that already exists hits the ID primary key of ABAS, which surfaces as
        // SQLException.
        db.inserirAba(db.getAba("Bitsler"));
    }
}
