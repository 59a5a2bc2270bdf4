CREATE TABLE IF NOT EXISTS sys_bk_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    email VARCHAR(255) NOT NULL,
    password VARCHAR(128),
    salt VARCHAR(32),
    status INT DEFAULT 0,
    token VARCHAR(64),
    user_type VARCHAR(32),
    valid_start_date DATETIME,
    valid_end_date DATETIME,
    created_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    creator VARCHAR(64),
    modifier VARCHAR(64),
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_user_id (user_id),
    KEY idx_email (email)
);

CREATE TABLE IF NOT EXISTS sys_bk_user_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    real_name VARCHAR(64),
    avatar_url VARCHAR(255),
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_user_id (user_id)
);

CREATE TABLE IF NOT EXISTS sys_bk_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_id VARCHAR(64) NOT NULL,
    role_name VARCHAR(64) NOT NULL,
    creator VARCHAR(64),
    modifier VARCHAR(64),
    created_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_role_id (role_id)
);

CREATE TABLE IF NOT EXISTS sys_bk_user_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    role_id VARCHAR(64) NOT NULL,
    creator VARCHAR(64),
    modifier VARCHAR(64),
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_user_id (user_id)
);

CREATE TABLE IF NOT EXISTS sys_bk_resource (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    resource_id VARCHAR(64) NOT NULL,
    resource_name VARCHAR(64) NOT NULL,
    parent_id VARCHAR(64) NOT NULL,
    order_num DOUBLE NOT NULL DEFAULT 0,
    type BIGINT NOT NULL DEFAULT 0,
    visible INT NOT NULL DEFAULT 0,
    creator VARCHAR(64),
    modifier VARCHAR(64),
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_resource_id (resource_id),
    KEY idx_parent_id (parent_id)
);

CREATE TABLE IF NOT EXISTS sys_bk_role_resource (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_id VARCHAR(64) NOT NULL,
    resource_id VARCHAR(64) NOT NULL,
    creator VARCHAR(64),
    modifier VARCHAR(64),
    deleted INT NOT NULL DEFAULT 0,
    KEY idx_role_id (role_id)
);

CREATE TABLE IF NOT EXISTS sys_bk_password_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64) NOT NULL,
    old_password VARCHAR(128),
    new_password VARCHAR(128),
    created_time DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY idx_user_id (user_id)
);

CREATE TABLE IF NOT EXISTS sys_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    param_key VARCHAR(64) NOT NULL,
    param_value VARCHAR(255),
    status INT NOT NULL DEFAULT 1
);
