/*
 * Sets up SQLite persistence for Spring from app-dao.properties. A pooled SQLite DataSource feeds
 * both the transaction manager and an initializer that runs sql/create-tables.sql against it. The
 * placeholder configurer lets the @Value fields resolve before dataSource() reads them.
 */
package com.sylatro.webjar.dao.config;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.sqlite.SQLiteConfig;
import org.sqlite.javax.SQLiteConnectionPoolDataSource;

@Configuration
@EnableTransactionManagement
@PropertySource("classpath:config/app-dao.properties")
public class DBUtilsConfig 
{
    @Value("${jdbc.url}")
    private String sqliteJdbcUrl;
    
    @Value("${jdbc.database}")
    private String databaseName;
    
    @Bean
    public static PropertySourcesPlaceholderConfigurer propertySourcesPlaceholderConfigurer()
    {
        return new PropertySourcesPlaceholderConfigurer();
    }
    
    @Bean
    public DataSource dataSource()
    {
        SQLiteConnectionPoolDataSource ds = new SQLiteConnectionPoolDataSource();
        // The two properties are joined with no separator, so jdbc.url must end exactly where the
        // database name begins.
        ds.setUrl( sqliteJdbcUrl + databaseName );
        
        SQLiteConfig config = new SQLiteConfig();
        // SQLite leaves foreign key checks off unless enabled, and this config is applied to the
        // pool's connections.
        config.enforceForeignKeys( true );
        config.enableLoadExtension( true );
        ds.setConfig( config );
        
        return ds;
    }
 
    @Bean
    public PlatformTransactionManager txManager()
    {
        // Inside a @Configuration class this call returns the singleton DataSource bean, so
        // transactions use the same pool the initializer receives.
        return new DataSourceTransactionManager( dataSource() );
    }
    
    @Bean
    public DatabasePopulator databasePopulator()
    {
        return new ResourceDatabasePopulator(
            new Resource[] { new ClassPathResource( "sql/create-tables.sql" ) }
        );
    }

    /**
     * Executes the populator's script when this bean is initialized during context startup.
     */
    @Bean
    @Autowired
    public DataSourceInitializer dataSourceInitializer( final DataSource dataSource, 
                                                        final DatabasePopulator databasePopulator ) 
    {
        final DataSourceInitializer dsi = new DataSourceInitializer();
        dsi.setDataSource( dataSource );
        dsi.setDatabasePopulator( databasePopulator );
        dsi.setEnabled( true );
        return dsi;
    }
    
}
