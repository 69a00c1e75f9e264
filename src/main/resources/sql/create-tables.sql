-- Runs on every start, so each table is created only when it does not exist yet.

create table if not exists tbl_user (
    user_id INTEGER PRIMARY KEY AUTOINCREMENT,
    username VARCHAR(64) NOT NULL UNIQUE,
    email_addr VARCHAR(128) UNIQUE,
    first_name VARCHAR(64),
    last_name VARCHAR(64),
    password VARCHAR(256),
    role VARCHAR(32),
    status VARCHAR(32)
);

create table if not exists tbl_category (
    category_id INTEGER PRIMARY KEY AUTOINCREMENT,
    category_name VARCHAR(64) NOT NULL
);

create table if not exists tbl_media (
    media_id INTEGER PRIMARY KEY AUTOINCREMENT,
    media_type VARCHAR(64),
    media_name VARCHAR(256),
    media_url VARCHAR(512),
    media_size INTEGER,
    media_tags VARCHAR(256),
    media_created_ts DATETIME
);

create table if not exists tbl_subscriber (
    subscr_id INTEGER PRIMARY KEY AUTOINCREMENT,
    subscr_email VARCHAR(128) NOT NULL UNIQUE,
    release_updates BOOLEAN,
    subscr_created_ts DATETIME
);
