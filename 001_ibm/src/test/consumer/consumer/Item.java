package consumer;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The entity of the consumer bundles that the persistence tests make.
 */
@Entity
public class Item {

    @Id
    @GeneratedValue
    private long id;

    private String name;

    public Item() {
    }

    public Item(String name) {
        this.name = name;
    }
}
