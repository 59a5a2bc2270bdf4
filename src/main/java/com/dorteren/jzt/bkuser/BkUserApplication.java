/*
 * Boots the back-office user service. Component scanning covers the whole com.dorteren.jzt package
 * tree, so shared beans from outside this module, such as the common cache, are loaded too. Mapper
 * interfaces come from the dao package, Feign clients are enabled, and one MyBatis-Plus
 * interceptor bean is registered for paged queries.
 */
package com.dorteren.jzt.bkuser;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

/**
 * 后台用户服务启动类，扫描com.dorteren.jzt下的组件（含公共缓存）
 */
@SpringBootApplication(scanBasePackages = "com.dorteren.jzt")
@MapperScan("com.dorteren.jzt.bkuser.dao")
@EnableFeignClients
public class BkUserApplication {

    public static void main(String[] args) {
        SpringApplication.run(BkUserApplication.class, args);
    }

    /**
     * 分页插件，Page查询据此分页并统计总数
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The MySQL dialect tells the pagination step how to rewrite a paged query with a row
        // limit, so another database would need a different DbType here.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MYSQL));
        return interceptor;
    }
}
