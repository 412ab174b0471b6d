/*
 * Holds a pair of counts, late and on-time processes, built either empty through Lombok's no-arg
 * constructor or with both values at once.
 */
package br.com.seltebex.tramitacaoprocesso.controller.notificacao;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class NotificacaoProcessoVO {
    private Long processoAtrasado;
    private Long processoEmDia;

    public NotificacaoProcessoVO(Long processoAtrasado, Long processoEmDia) {
        this.processoAtrasado = processoAtrasado;
        this.processoEmDia = processoEmDia;
    }
}
