-- 密码规则：8到20位，含大写字母、小写字母和数字
INSERT IGNORE INTO sys_config (id, param_key, param_value, status)
VALUES (1, 'REGEX_PASSWORD', '^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,20}$', 1);

INSERT IGNORE INTO sys_bk_role (id, role_id, role_name, creator, modifier)
VALUES (1, 'admin', 'admin', 'admin', 'admin');

-- 管理员 admin@jzt.example，初始密码 Admin1234（邮箱以jzt.bkuser.aeskey加密）
INSERT IGNORE INTO sys_bk_user (id, user_id, email, password, salt, status, creator, modifier)
VALUES (1, 'admin', 'OU7rTM1qJxpngarBpn2sob1fVA9feP3Fq7prakmzrx4=',
        '3b9d6f0e-7c41-4a12410e0690802296294616c31c901030bcb958d7a1857a6d0e951c38ac4bf30f', '3b9d6f0e-7c41-4a', 0, 'admin', 'admin');

INSERT IGNORE INTO sys_bk_user_role (id, user_id, role_id, creator, modifier)
VALUES (1, 'admin', 'admin', 'admin', 'admin');

INSERT IGNORE INTO sys_bk_resource (id, resource_id, resource_name, parent_id, order_num, type, visible, creator, modifier)
VALUES (1, 'userManage', '用户管理', 'root', 1, 0, 0, 'admin', 'admin'),
       (2, 'roleManage', '角色管理', 'root', 2, 0, 0, 'admin', 'admin');
