package app.velrivo.async
