{"error":0,"msg":"","rts":[
 {"id":1,"markId":"1-1","customName":"splash","config":[
  {"platformId":0,"appid":"tt-app-1","posid":"tt-splash-1","weight":1},
  {"platformId":1,"appid":"gdt-app-1","posid":"gdt-splash-1","weight":1}]},
 {"id":2,"markId":"2-1","customName":"banner","config":[
  {"platformId":0,"appid":"tt-app-1","posid":"tt-banner-1","weight":1},
  {"platformId":1,"appid":"gdt-app-1","posid":"gdt-banner-1","weight":1}]},
 {"id":4,"markId":"4-1","customName":"interstitial","config":[
  {"platformId":0,"appid":"tt-app-1","posid":"tt-int-1","weight":1},
  {"platformId":1,"appid":"gdt-app-1","posid":"gdt-int-1","weight":1}]}],
 "data":{"url":"http://adconfig.example/download/app.apk","versionname":"1.1","ver":"2",
  "desc":"New pictures;Faster colouring","isforce":1,"title":"New version 1.1"}}
