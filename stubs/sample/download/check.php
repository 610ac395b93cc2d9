{"ad_switch":1,"newsdk_version":2,"ad_type":3,"ad_type_1":1,"ad_type_int":3,"ad_type_splash":3,
 "ad_mode_banner":1,"ad_mode_int":1,"ad_mode_splash":1,"int_close_delay":180000,
 "qq_app2_key":"gdt-app-2","qq_banner2_id":"gdt-banner-2","qq_int2_id":"gdt-int-2","qq_splash2_id":"gdt-splash-2",
 "promote":[{"url":"com.example.coloringanimals","img":"http://service.example/promote/animals.png"}]}
