-- NCDB-PC database: card prints downloaded from NCDB for the card printer program.

CREATE TABLE card_print (
    ncdb_card_order_entry_id integer PRIMARY KEY,
    ncdb_card_order_id integer NOT NULL,
    name varchar(255),
    surname varchar(255),
    prefix_title varchar(255),
    suffix_title varchar(255),
    personal_id varchar(255),
    card_number varchar(255),
    barcode varchar(255),
    card_type varchar(255),
    card_subtype varchar(255),
    card_design varchar(255),
    valid_from varchar(7),
    valid_to varchar(7),
    birth_date varchar(255),
    photo bytea,
    logo bytea,
    card_issuer_name1 varchar(255),
    card_issuer_name2 varchar(255),
    chip boolean NOT NULL DEFAULT false,
    chip_type varchar(255),
    chip_serial varchar(255),
    -- 0 = not printed yet, 1 = printed, 2 = unknown (processed elsewhere in NCDB), 9 = print failed
    process_result integer NOT NULL DEFAULT 0,
    process_message varchar(1024),
    last_update_date timestamp NOT NULL DEFAULT now()
);

-- The card printer program only sets process_result and process_message: the change date follows every update.
CREATE FUNCTION card_print_last_update() RETURNS trigger AS $$
BEGIN
    NEW.last_update_date := now();
    RETURN NEW;
END
$$ LANGUAGE plpgsql;

CREATE TRIGGER card_print_last_update BEFORE UPDATE ON card_print
    FOR EACH ROW EXECUTE FUNCTION card_print_last_update();

-- No foreign key: the rows stay when cleanup deletes the print, so that its order is not downloaded again.
CREATE TABLE card_print_sync (
    card_print_id integer PRIMARY KEY,
    card_order_id integer NOT NULL,
    card_order_ready_date timestamp,
    sync_date timestamp,
    resync_date timestamp
);

CREATE TABLE system_var (
    system_var_type varchar(64) PRIMARY KEY,
    value timestamp
);

INSERT INTO system_var (system_var_type, value) VALUES ('LAST_NCDB_SYNCHRONIZATION_DATE', NULL);
