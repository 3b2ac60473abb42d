/*
 * Exercises DataOperator on Robolectric's application context. Each test gets a fresh operator on
 * the default store from open(), while a few open a separate store named after a user. Rows are
 * always read back through getRealm().where(...), wrapped by queryDataAll or queryDataFirst. Tests
 * that count rows either clear the affected tables first with clearRealmObj, or write a single
 * primary key so upserts keep the count at one.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.valdaria.sinology.model.Author;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.History;
import com.valdaria.sinology.model.Poem;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.model.SinologyDef;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store behind every screen, used as the app uses it: asset import, queries, upserts, the account, clearing. */
@RunWith(RobolectricTestRunner.class)
public class DataOperatorTest {
    private Context context;
    private DataOperator operator;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        operator = new DataOperator(context);
    }

    /**
     * Collects work names in result order, so the list asserts below also check the order
     * queryDataAll returns.
     */
    private static List<String> names(RealmResults<Sinology> works) {
        List<String> names = new ArrayList<>();
        for (Sinology s : works) {
            names.add(s.getName());
        }
        return names;
    }

    @Test
    public void importedAssetsAnswerTheLibraryQueries() {
        // Each asset file is imported into the table of the class passed with it.
        operator.createOrUpdateAllFromJson(Sinology.class, "poem/sinology.txt", true);
        operator.createOrUpdateAllFromJson(Poem.class, "poem/poem-s.txt", true);
        operator.createOrUpdateAllFromJson(Author.class, "poem/author.txt", true);
        operator.createOrUpdateAllFromJson(SinologyDef.class, "poem/defintion.txt", true);
        Realm realm = operator.getRealm();

        assertEquals(Arrays.asList("游子吟", "七步诗"),
                names(operator.queryDataAll(realm.where(Sinology.class).equalTo("theme", "亲情"))));
        assertEquals(Arrays.asList("墨梅"),
                names(operator.queryDataAll(realm.where(Sinology.class).equalTo("dynasty", "元"))));
        // Every imported author must match at least one work by name; the failure message is that
        // author's c value.
        for (Author author : operator.queryDataAll(realm.where(Author.class))) {
            assertTrue(author.getC(), operator.queryDataAll(realm.where(Sinology.class).equalTo("author", author.getC())).size() > 0);
        }
        assertEquals(Arrays.asList("梅花", "元日", "泊船瓜洲", "书湖阴先生壁"),
                names(operator.queryDataAll(realm.where(Sinology.class).equalTo("author", "王安石"))));

        // The close-reading list goes from a note's sid to the work's int id, then by pid to its text.
        SinologyDef def = operator.queryDataFirst(realm.where(SinologyDef.class).equalTo("k", "ft"));
        Sinology work = operator.queryDataFirst(realm.where(Sinology.class).equalTo("id", Integer.parseInt(def.getSid())));
        assertEquals("静夜思", work.getName());
        Poem poem = operator.queryDataFirst(realm.where(Poem.class).equalTo("id", work.getPid()));
        // Row 1 of the text is the dynasty-and-author line and shares its id with the work's
        // dynasty_id. Row 2 is the first verse line.
        assertEquals(6, poem.getRs().size());
        assertEquals("唐 李白", poem.getRs().get(1).getTxt());
        assertEquals(work.getDynasty_id(), poem.getRs().get(1).getId());
        assertEquals("床前明月光，", poem.getRs().get(2).getTxt());
        // The verse row's first ps entry holds the pinyin of its first character, and its last
        // entry is a single space.
        assertEquals("chuáng", poem.getRs().get(2).getPs().first().getP());
        assertEquals(" ", poem.getRs().get(2).getPs().last().getP());
    }

    @Test
    public void upsertByPrimaryKeyReplacesTheRow() {
        operator.clearRealmObj(History.class);
        // Both writes use id "00028", so the second replaces the first. One row remains, with
        // score "90" stored as a string.
        operator.saveOrUpdateFromJson(History.class,
                "{\"id\":\"00028\",\"name\":\"静夜思\",\"date\":\"2024-01-01 08:00:00\",\"score\":\"60\",\"result\":\"{}\"}");
        operator.saveOrUpdateFromJson(History.class,
                "{\"id\":\"00028\",\"name\":\"静夜思\",\"date\":\"2024-01-02 08:00:00\",\"score\":\"90\",\"result\":\"{}\"}");

        RealmResults<History> all = operator.queryDataAll(operator.getRealm().where(History.class));
        assertEquals(1, all.size());
        assertEquals("90", all.get(0).getScore());
    }

    @Test
    public void aBrokenImportIsRolledBackAndLaterWritesStillWork() {
        // a download cut short
        String cut = "[{\"id\":\"00028\",\"name\":\"静夜思\"";
        // The truncated array goes through both the string and the stream overload; neither may
        // throw, since the test carries on.
        operator.saveOrUpdate(History.class, cut);
        operator.saveOrUpdate(History.class, new ByteArrayInputStream(cut.getBytes(StandardCharsets.UTF_8)));
        try {
            // The single-object form without its closing brace must throw
            // IllegalArgumentException; fail() runs only if it does not.
            operator.saveOrUpdateFromJson(History.class, cut.substring(1));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // After the failures, the completed object saves normally, so the store is still writable.
        operator.saveOrUpdateFromJson(History.class, cut.substring(1) + "}");
        assertEquals(1, operator.queryDataAll(operator.getRealm().where(History.class)).size());
    }

    @Test
    public void aUserStoreOpensItsOwnFileAgainAfterClosing() {
        // Opens a store under a user name. After closeRealm, getRealm must reopen the same file
        // with the row still in it.
        DataOperator user = new DataOperator(context, "libai");
        user.saveOrUpdateFromJson(History.class, "{\"id\":\"00028\",\"name\":\"静夜思\"}");
        user.closeRealm();
        assertEquals(1, user.queryDataAll(user.getRealm().where(History.class)).size());
    }

    @Test
    public void currentAccountIsTheOneWithStateOneOrMore() {
        operator.clearRealmObj(SinologyAccount.class);
        // dufu has state 0 and libai state 1, so only libai can be current.
        operator.saveOrUpdateFromJsonAuto(SinologyAccount.class,
                "{\"user\":\"dufu\",\"nickname\":\"杜甫\",\"token\":\"t1\",\"bestScore\":\"70\",\"state\":0}");
        operator.saveOrUpdateFromJsonAuto(SinologyAccount.class,
                "{\"user\":\"libai\",\"nickname\":\"李白\",\"token\":\"t2\",\"bestScore\":\"88\",\"studyCount\":3,"
                        + "\"taskIndex\":1,\"taskSubIndex\":2,\"state\":1}");

        SinologyAccount account = DataOperator.getCurrentAccount(context);
        assertEquals("libai", account.getUser());
        // bestScore is written as the string "88" and read back as the int 88.
        assertEquals(88, account.getBestScore());

        // Signing out sets the state to 0 in a transaction, as MyFragment does.
        operator.getRealm().beginTransaction();
        account.setState(0);
        operator.getRealm().commitTransaction();
        assertNull(DataOperator.getCurrentAccount(context));
    }

    @Test
    public void clearRealmObjEmptiesTheTables() {
        DataOperator user = new DataOperator(context, "libai");
        // Clearing first makes the counts below exact, whatever the libai store already held.
        user.clearRealmObj(Game.class, GamePoem.class);
        user.createOrUpdateAllFromJson(Game.class, "poem/game.txt");
        Realm realm = user.getRealm();
        Game last = user.queryDataFirst(realm.where(Game.class).equalTo("gamenum", 24));
        assertEquals(5, last.getGp().size());
        assertEquals(120, user.queryDataAll(realm.where(GamePoem.class)).size());

        user.clearRealmObj(Game.class, GamePoem.class);
        // The realm taken before the clear still sees the emptied tables.
        assertEquals(0, user.queryDataAll(realm.where(Game.class)).size());
        assertEquals(0, user.queryDataAll(realm.where(GamePoem.class)).size());
    }
}
